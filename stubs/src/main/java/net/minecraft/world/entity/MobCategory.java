// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.MobCategory (not the real enum).
package net.minecraft.world.entity;

public enum MobCategory {
    CREATURE,
    MISC
}
