// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry (not the real interface): a type marker only.
package net.minecraft.core;

public interface Registry<T> {
}
