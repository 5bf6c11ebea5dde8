// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics (not the real class): records the text
// drawn on it so the console can print a screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> drawnText = new ArrayList<>();

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawnText.add(text);
        return x + font.width(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        drawnText.add(text.getString());
    }

    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
    }

    public List<String> drawnText() {
        return List.copyOf(drawnText);
    }
}
