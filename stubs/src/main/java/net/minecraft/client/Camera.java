// Stand-in for Minecraft 1.20.1's net.minecraft.client.Camera (not the real class).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 position() {
        return position;
    }
}
