// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.navigation.PathNavigation (not the real class):
// the requested target and speed as plain state; no pathfinding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;

public class PathNavigation {
    private Entity target;
    private double speed;

    public boolean m_5624_(Entity entity, double speed) {
        this.target = entity;
        this.speed = speed;
        return true;
    }

    public void m_26573_() {
        target = null;
        speed = 0.0D;
    }

    public Entity target() {
        return target;
    }

    public double speed() {
        return speed;
    }
}
