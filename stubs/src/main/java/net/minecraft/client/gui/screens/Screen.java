// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Screen (not the real class): a title, its
// widgets, key handling (Esc closes, other keys and typing go to a focused edit box), mouse clicks, ticks and text
// rendering into a recording GuiGraphics.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public static final int KEY_ESCAPE = 256;

    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected int f_96543_;
    protected int f_96544_;
    protected Font f_96547_ = new Font();
    private final List<Object> widgets = new ArrayList<>();
    private Object focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component getTitle() {
        return f_96539_;
    }

    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96543_ = width;
        this.f_96544_ = height;
        widgets.clear();
        focused = null;
        m_7856_();
    }

    protected void m_7856_() {
    }

    public <T> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void m_264313_(Object widget) {
        focused = widget;
    }

    public List<Object> widgets() {
        return List.copyOf(widgets);
    }

    public List<Button> buttons() {
        return widgets.stream().filter(Button.class::isInstance).map(Button.class::cast).toList();
    }

    public void m_280273_(GuiGraphics graphics) {
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Object widget : widgets) {
            if (widget instanceof Button button) {
                graphics.m_280614_(f_96547_, button.m_6035_(), 0, 0, 0xFFFFFF, false);
            } else if (widget instanceof EditBox box) {
                graphics.m_280056_(f_96547_, box.m_94155_(), 0, 0, 0xFFFFFF, false);
            }
        }
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Esc closes without asking shouldCloseOnEsc, and other keys never reach a focused widget,
        // unlike the real Screen, which checks the first and forwards the rest.
        if (keyCode == KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return false;
    }

    /**
     * Every click is ignored here, unlike the real Screen, which passes a click to the child
     * widget under the mouse.
     */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    public void m_86600_() {
    }

    public boolean m_5534_(char character, int modifiers) {
        if (focused instanceof EditBox box) {
            box.type(String.valueOf(character));
            return true;
        }
        return false;
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }
}
