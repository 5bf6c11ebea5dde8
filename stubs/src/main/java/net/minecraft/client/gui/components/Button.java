// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.Button (not the real class).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Keeps only a label, a press handler and bounds (150 by 20 by default, as in Minecraft); unlike
 * Minecraft's Button, it has no rendering, tooltip or narration.
 */
public class Button {
    private final Component message;
    private final OnPress onPress;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    private Button(Component message, OnPress onPress, int x, int y, int width, int height) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public Component m_6035_() {
        return message;
    }

    public void m_5691_() {
        onPress.m_93750_(this);
    }

    @Override
    public String toString() {
        return "[" + message.getString() + "] at " + x + "," + y + " " + width + "x" + height;
    }

    @FunctionalInterface
    public interface OnPress {
        void m_93750_(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() {
            return new Button(message, onPress, x, y, width, height);
        }
    }
}
