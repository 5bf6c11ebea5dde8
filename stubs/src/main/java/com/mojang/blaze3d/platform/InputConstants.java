// Stand-in for Mojang blaze3d's com.mojang.blaze3d.platform.InputConstants (not the real class): which keys are
// held down, as the console presses and releases them.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    private static final Set<Integer> DOWN = new HashSet<>();

    private InputConstants() {
    }

    public static boolean m_84830_(long window, int key) {
        return DOWN.contains(key);
    }

    public static void setDown(int key, boolean down) {
        if (down) {
            DOWN.add(key);
        } else {
            DOWN.remove(key);
        }
    }
}
