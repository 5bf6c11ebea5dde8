package com.example.maidmarriage.mixin.client;

import com.example.maidmarriage.client.EmotionAnimationPoseApplier;
import com.github.tartaricacid.touhoulittlemaid.client.animation.script.ModelRendererWrapper;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.HashMap;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * TLM pseudo-mixin: after TLM's own animations have posed a maid's Bedrock model in setupAnim, applies the
 * emotion pose to its bones ({@code remap = false}); skipped when the target class is absent.
 */
@Pseudo
@Mixin(targets = "com.github.tartaricacid.touhoulittlemaid.client.model.bedrock.BedrockModel", remap = false)
public abstract class BedrockMaidEmotionPoseMixin {
    @Shadow(remap = false)
    protected HashMap<String, ModelRendererWrapper> modelMapWrapper;

    @Inject(method = "m_6973_(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("RETURN"), require = 0)
    private void maidmarriage$applyEmotionPose(LivingEntity entity, float limbSwing, float limbSwingAmount,
                                               float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (entity instanceof EntityMaid maid) {
            EmotionAnimationPoseApplier.applyBedrock(maid, modelMapWrapper);
        }
    }
}
