/*
 * Shows a centered password prompt whose check runs when the verify button is pressed or Enter is
 * typed. The entered text goes to MaidDebugPanelAccess.tryUnlock, and on success
 * MaidDebugPanelScreen.openAuthorized takes over. On failure, the box is cleared and a red error
 * replaces the prompt. The status text and its color are shared state, written by the text
 * responder and verifyPassword and read each frame by the render method.
 */
package com.example.maidmarriage.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

final class MaidDebugPasswordScreen extends Screen {
    private EditBox passwordBox;
    private Component status = Component.m_237113_("请输入调试面板密码。");
    private int statusColor = 0xFFD8D0EB;

    MaidDebugPasswordScreen() {
        super(Component.m_237113_("女仆调试面板验证"));
    }

    @Override
    protected void m_7856_() {
        // Widgets fill a 220-pixel column centered on screen, with two 106-wide buttons and an
        // 8-pixel gap between them (106 + 8 + 106 = 220); a width of 400 gives left = 90.
        int left = this.f_96543_ / 2 - 110;
        int top = this.f_96544_ / 2 - 42;
        this.passwordBox = this.m_142416_(new EditBox(this.f_96547_, left, top + 28, 220, 20, Component.m_237113_("密码")));
        this.passwordBox.m_94199_(128);
        // Any edit to the text restores the neutral prompt and color, so an earlier failure
        // message does not linger while the user retypes.
        this.passwordBox.m_94151_(value -> {
            this.status = Component.m_237113_("请输入调试面板密码。");
            this.statusColor = 0xFFD8D0EB;
        });
        this.m_264313_(this.passwordBox);
        this.m_142416_(Button.m_253074_(Component.m_237113_("验证"), button -> this.verifyPassword())
                .m_252987_(left, top + 56, 106, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("取消"), button -> this.m_7379_())
                .m_252987_(left + 114, top + 56, 106, 20)
                .m_253136_());
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Both the main Enter key and the keypad Enter submit, and returning true keeps these keys
        // from reaching the base handler.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            this.verifyPassword();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void verifyPassword() {
        Minecraft minecraft = this.f_96541_;
        if (MaidDebugPanelAccess.tryUnlock(minecraft, this.passwordBox.m_94155_())) {
            MaidDebugPanelScreen.openAuthorized(minecraft);
            return;
        }
        this.passwordBox.m_94144_("");
        // This one message covers both failure cases of tryUnlock, because its boolean result
        // cannot tell them apart.
        this.status = Component.m_237113_("密码错误，或无法保存激活状态。");
        this.statusColor = 0xFFFF8E8E;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        // The backdrop is 260 by 132 pixels centered on screen, wider and taller than the widget
        // column, with a 22-pixel title strip at its top.
        int left = this.f_96543_ / 2 - 130;
        int right = this.f_96543_ / 2 + 130;
        int top = this.f_96544_ / 2 - 66;
        int bottom = this.f_96544_ / 2 + 66;
        guiGraphics.m_280509_(left, top, right, bottom, 0xDD14121E);
        guiGraphics.m_280509_(left, top, right, top + 22, 0xEE201A33);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top + 7, 0xFFFFD6EA);
        guiGraphics.m_280056_(this.f_96547_, "首次使用需要验证，成功后本客户端不再询问。", left + 20, top + 30, 0xFFD8D0EB, false);
        guiGraphics.m_280614_(this.f_96547_, this.status, left + 20, bottom - 22, this.statusColor, false);
        // The base call comes after the backdrop so the text box and buttons are drawn on top of
        // it.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
