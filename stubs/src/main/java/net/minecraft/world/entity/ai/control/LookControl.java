// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.control.LookControl (not the real class).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private Vec3 wanted;

    /**
     * Records the point only; the turn limits are ignored and nothing rotates.
     */
    public void m_24950_(double x, double y, double z, float maxYawChange, float maxPitchChange) {
        wanted = new Vec3(x, y, z);
    }

    public void m_24960_(Entity entity, float maxYawChange, float maxPitchChange) {
        wanted = entity.m_146892_();
    }

    public Vec3 wanted() {
        return wanted;
    }
}
