// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.memory.WalkTarget (not the real class).
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.Entity;

public record WalkTarget(Entity target, float speedModifier, int closeEnoughDist) {
}
