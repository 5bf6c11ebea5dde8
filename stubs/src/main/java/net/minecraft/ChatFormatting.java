// Stand-in for Minecraft 1.20.1's net.minecraft.ChatFormatting (not the real class): only the styles the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY
}
