// Stand-in for Minecraft 1.20.1's net.minecraft.client.KeyMapping (not the real class): a named key bound to a
// GLFW key code, counting presses until they are consumed.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private final String name;
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
    }

    public static void register(KeyMapping mapping) {
        REGISTERED.add(mapping);
    }

    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == this.keyCode;
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }

    /** A press of a physical key reaches every registered mapping bound to it. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : REGISTERED) {
            if (mapping.keyCode == keyCode) {
                mapping.clickCount++;
            }
        }
    }
}
