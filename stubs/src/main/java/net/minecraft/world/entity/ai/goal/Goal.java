// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.Goal (not the real class).
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
}
