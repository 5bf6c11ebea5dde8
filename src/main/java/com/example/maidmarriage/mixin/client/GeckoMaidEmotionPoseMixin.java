package com.example.maidmarriage.mixin.client;

import com.example.maidmarriage.client.EmotionAnimationPoseApplier;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * TLM pseudo-mixin: after TLM's geckolib3 animations have posed a maid's Gecko model, applies the emotion pose to
 * its bones ({@code remap = false}); skipped when the target class is absent.
 */
@Pseudo
@Mixin(targets = "com.github.tartaricacid.touhoulittlemaid.client.renderer.entity.GeckoEntityMaidRenderer", remap = false)
public abstract class GeckoMaidEmotionPoseMixin {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/Mob;Lcom/github/tartaricacid/touhoulittlemaid/geckolib3/geo/animated/AnimatedGeoModel;F)V",
            at = @At("TAIL"), require = 0)
    private void maidmarriage$applyEmotionPose(Mob entity, AnimatedGeoModel model, float partialTick, CallbackInfo ci) {
        if (entity instanceof EntityMaid maid) {
            EmotionAnimationPoseApplier.applyGecko(maid, model);
        }
    }
}
