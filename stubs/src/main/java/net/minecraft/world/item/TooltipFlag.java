// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.TooltipFlag (not the real interface).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}
