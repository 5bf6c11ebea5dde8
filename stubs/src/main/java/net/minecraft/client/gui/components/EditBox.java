// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.EditBox (not the real class): a text value
// with a maximum length that typed characters are appended to.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox {
    private final Component message;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.message = message;
    }

    /**
     * No filter check and no cursor move here, unlike the real setValue, which drops values its
     * filter rejects and moves the cursor to the end.
     */
    public void m_94144_(String newValue) {
        value = newValue.length() > maxLength ? newValue.substring(0, maxLength) : newValue;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public String m_94155_() {
        return value;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void type(String text) {
        m_94144_(value + text);
    }

    @Override
    public String toString() {
        return message.getString() + ": \"" + value + "\"";
    }
}
