package com.example.maidmarriage.mixin.client;

import com.example.maidmarriage.client.EmotionAnimationPoseApplier;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.AnimatedGeoModel;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * TLM pseudo-mixin: after TLM's geckolib3 animation processor has posed a maid's Gecko model in
 * setCustomAnimations, applies the emotion pose to its bones ({@code remap = false}); skipped when the target class
 * is absent.
 */
@Pseudo
@Mixin(targets = "com.github.tartaricacid.touhoulittlemaid.geckolib3.core.AnimatableEntity", remap = false)
public abstract class GeckoMaidEmotionPoseMixin {
    @Shadow(remap = false)
    public abstract Entity getEntity();

    @Shadow(remap = false)
    public abstract AnimatedGeoModel getCurrentModel();

    @Inject(method = "setCustomAnimations", at = @At("RETURN"), require = 0)
    private void maidmarriage$applyEmotionPose(CallbackInfoReturnable<Boolean> cir) {
        AnimatedGeoModel model = getCurrentModel();
        if (getEntity() instanceof EntityMaid maid && model != null) {
            EmotionAnimationPoseApplier.applyGecko(maid, model);
        }
    }
}
