// Stand-in for Minecraft 1.20.1's net.minecraft.util.Mth (not the real class).
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int m_14045_(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
