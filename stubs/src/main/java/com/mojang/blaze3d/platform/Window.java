// Stand-in for Mojang blaze3d's com.mojang.blaze3d.platform.Window (not the real class): only its GLFW handle.
package com.mojang.blaze3d.platform;

public final class Window {
    public long m_85439_() {
        return 1L;
    }
}
