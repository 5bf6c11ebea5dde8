/*
 * Exposes the camera's setPosition method through a Mixin invoker so other client code can move
 * the camera directly.
 */
package com.example.maidmarriage.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Camera.class)
public interface CameraLapPillowAccessor {
    @Invoker("setPosition")
    void maidmarriage$setPosition(Vec3 position);
}
