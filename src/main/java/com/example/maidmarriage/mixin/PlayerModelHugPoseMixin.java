/*
 * Mixin into the player model that overrides limb rotations in setupAnim for two client-side
 * poses, at the point just before the first ModelPart.copyFrom call. For a player
 * LapPillowClientState reports as active, unless the sleep pose bridge applies, every rotation of
 * six parts is zeroed. Otherwise, when MaidHugManager reports the hug pose as visible, its
 * progress value blends the current rotations toward fixed hug angles through lerp. The f_104204_
 * and f_104205_ arm angles follow the slower delayedOpenProgress curve. Non-player entities are
 * left unchanged.
 */
package com.example.maidmarriage.mixin;

import com.example.maidmarriage.client.LapPillowClientState;
import com.example.maidmarriage.compat.MaidHugManager;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 将女仆拥抱姿势与膝枕姿势应用到玩家模型上。
 * Applies the maid hug arm pose and the lap-pillow neutral pose to the player model.
 */
@Mixin(PlayerModel.class)
public abstract class PlayerModelHugPoseMixin<T extends LivingEntity> extends HumanoidModel<T> {
    protected PlayerModelHugPoseMixin(ModelPart root) {
        super(root);
    }

    @Inject(
            method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            // Before the sleeves, pants and jacket copy the limbs, so the outer skin layer takes the pose too
            at = @At(value = "INVOKE", ordinal = 0,
                    target = "Lnet/minecraft/client/model/geom/ModelPart;copyFrom(Lnet/minecraft/client/model/geom/ModelPart;)V")
    )
    private void maidmarriage$applyHugPose(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                                           float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (!(entity instanceof Player player)) {
            return;
        }

        // The lap-pillow check runs first and returns, so it wins over the hug pose when both
        // apply.
        if (player instanceof AbstractClientPlayer clientPlayer
                && LapPillowClientState.isPlayerActive(player)
                && !LapPillowClientState.shouldUseSleepPoseBridge(clientPlayer)) {
            applyLapPillowNeutralPose();
            return;
        }

        if (!MaidHugManager.isClientPlayerHugPoseVisible(player)) {
            return;
        }

        // At progress 0 each lerp returns its start value, leaving the pose as computed; at 1 the
        // targets are reached.
        float progress = MaidHugManager.clientHugPoseProgress(player);
        float openProgress = delayedOpenProgress(progress);

        // This one is additive, adding up to 0.1 on top of the existing angle rather than blending
        // toward a target.
        this.f_102810_.f_104203_ += 0.1F * progress;
        // Only angles above 0.1 are pulled down toward 0.1; smaller angles are kept as they are.
        this.f_102808_.f_104203_ = this.f_102808_.f_104203_ > 0.1F ? lerp(this.f_102808_.f_104203_, 0.1F, progress) : this.f_102808_.f_104203_;
        this.f_102811_.f_104203_ = lerp(this.f_102811_.f_104203_, -1.25F, progress);
        this.f_102811_.f_104204_ = lerp(this.f_102811_.f_104204_, -0.62F, openProgress);
        this.f_102811_.f_104205_ = lerp(this.f_102811_.f_104205_, 0.24F, openProgress);
        this.f_102812_.f_104203_ = lerp(this.f_102812_.f_104203_, -1.25F, progress);
        this.f_102812_.f_104204_ = lerp(this.f_102812_.f_104204_, 0.62F, openProgress);
        this.f_102812_.f_104205_ = lerp(this.f_102812_.f_104205_, -0.24F, openProgress);
        // The target is a quarter of the current angle, so at full progress 0.8 becomes 0.2.
        this.f_102813_.f_104203_ = lerp(this.f_102813_.f_104203_, this.f_102813_.f_104203_ * 0.25F, progress);
        this.f_102814_.f_104203_ = lerp(this.f_102814_.f_104203_, this.f_102814_.f_104203_ * 0.25F, progress);
    }

    /**
     * For example, lerp(0, -1.25, 0.5) gives -0.625.
     */
    private float lerp(float from, float to, float progress) {
        return from + (to - from) * progress;
    }

    /**
     * Gives 0 up to progress 0.46, then maps 0.46 to 1 onto 0 to 1 with a smoothstep curve;
     * progress 0.73 gives local 0.5, returning 0.5.
     */
    private float delayedOpenProgress(float progress) {
        if (progress <= 0.46F) {
            return 0.0F;
        }
        float local = (progress - 0.46F) / 0.54F;
        local = Math.max(0.0F, Math.min(1.0F, local));
        return local * local * (3.0F - 2.0F * local);
    }

    /**
     * Zeroes all three rotations of six parts, discarding swing and look angles.
     */
    private void applyLapPillowNeutralPose() {
        this.f_102808_.f_104203_ = 0.0F;
        this.f_102808_.f_104204_ = 0.0F;
        this.f_102808_.f_104205_ = 0.0F;
        this.f_102810_.f_104203_ = 0.0F;
        this.f_102810_.f_104204_ = 0.0F;
        this.f_102810_.f_104205_ = 0.0F;
        this.f_102811_.f_104203_ = 0.0F;
        this.f_102811_.f_104204_ = 0.0F;
        this.f_102811_.f_104205_ = 0.0F;
        this.f_102812_.f_104203_ = 0.0F;
        this.f_102812_.f_104204_ = 0.0F;
        this.f_102812_.f_104205_ = 0.0F;
        this.f_102813_.f_104203_ = 0.0F;
        this.f_102813_.f_104204_ = 0.0F;
        this.f_102813_.f_104205_ = 0.0F;
        this.f_102814_.f_104203_ = 0.0F;
        this.f_102814_.f_104204_ = 0.0F;
        this.f_102814_.f_104205_ = 0.0F;
    }
}
