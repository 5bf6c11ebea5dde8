/*
 * A client screen for playing emotion animations on the maid returned by
 * PetHeadClientHandler.resolveCrosshairMaid. open builds it with that maid's UUID and name.
 * m_7856_ lays out one button per ACTIONS entry in two columns plus a full-width stop button, and
 * m_88315_ paints a panel at a fixed left offset whose height comes from the same formula. Buttons
 * start a clip through EmotionAnimationState for the stored UUID, or clear it.
 */
package com.example.maidmarriage.client;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class EmotionActionTestScreen extends Screen {
    private static final int PANEL_LEFT = 12;
    private static final int PANEL_WIDTH = 184;
    private static final int PANEL_PADDING = 8;
    private static final int BUTTON_GAP = 4;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Button order follows this array: even indexes fill the left column and odd ones the right,
     * row by row.
     */
    private static final TestAction[] ACTIONS = {
        new TestAction("惊讶", EmotionAnimationLibrary.SURPRISE),
        new TestAction("生气", EmotionAnimationLibrary.ANGRY),
        new TestAction("害羞", EmotionAnimationLibrary.SHY),
        new TestAction("难过", EmotionAnimationLibrary.SAD),
        new TestAction("思考", EmotionAnimationLibrary.THINKING),
        new TestAction("困惑", EmotionAnimationLibrary.CONFUSED)
    };

    private final UUID maidUuid;
    private final Component maidName;

    /**
     * Set in m_7856_ and read by m_88315_, so the painted panel lines up with the buttons.
     */
    private int panelTop;

    private EmotionActionTestScreen(UUID maidUuid, Component maidName) {
        super(Component.m_237113_("女仆动作测试"));
        this.maidUuid = maidUuid;
        this.maidName = maidName;
    }

    public static void open(Minecraft minecraft) {
        // Does nothing unless minecraft, f_91074_ and f_91073_ are present and f_91080_ is null.
        if (minecraft == null || minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null) {
            return;
        }
        EntityMaid target = PetHeadClientHandler.resolveCrosshairMaid(minecraft);
        if (target == null) {
            minecraft.f_91074_.m_5661_(Component.m_237113_("请先将准星对准女仆，再按 F9。"), true);
            return;
        }
        minecraft.m_91152_(new EmotionActionTestScreen(target.m_20148_(), target.m_5446_()));
    }

    @Override
    protected void m_7856_() {
        // Rows round up, so an odd count still gets its own row: 6 actions give 3 rows, and 5
        // would also give 3.
        int rows = (ACTIONS.length + 1) / 2;
        // Of the 62, 42 sit above the first button row and 20 below the stop button; with 3 rows
        // the total is 62 + 72 + 20 = 154.
        int panelHeight = 62 + rows * (BUTTON_HEIGHT + BUTTON_GAP) + BUTTON_HEIGHT;
        // Half of f_96544_ minus the panel height, but never less than 12; for f_96544_ 240 this
        // gives (240 - 154) / 2 = 43.
        panelTop = Math.max(12, (this.f_96544_ - panelHeight) / 2);
        // Two columns share the inner width minus one gap: (184 - 16 - 4) / 2 = 82.
        int buttonWidth = (PANEL_WIDTH - PANEL_PADDING * 2 - BUTTON_GAP) / 2;
        int firstButtonTop = panelTop + 42;
        for (int index = 0; index < ACTIONS.length; index++) {
            TestAction action = ACTIONS[index];
            int column = index % 2;
            int row = index / 2;
            // Index 3 lands in column 1, row 1: left 12 + 8 + 86 = 106, top firstButtonTop + 24.
            int buttonLeft = PANEL_LEFT + PANEL_PADDING + column * (buttonWidth + BUTTON_GAP);
            int buttonTop = firstButtonTop + row * (BUTTON_HEIGHT + BUTTON_GAP);
            this.m_142416_(Button.m_253074_(Component.m_237113_(action.label()), button -> play(action))
                .m_252987_(buttonLeft, buttonTop, buttonWidth, BUTTON_HEIGHT)
                .m_253136_());
        }
        // The stop button spans the full inner width just below the last row and clears the
        // animation state without naming a maid.
        this.m_142416_(Button.m_253074_(Component.m_237113_("停止动作"), button -> EmotionAnimationState.clear())
            .m_252987_(PANEL_LEFT + PANEL_PADDING, firstButtonTop + rows * (BUTTON_HEIGHT + BUTTON_GAP), PANEL_WIDTH - PANEL_PADDING * 2, BUTTON_HEIGHT)
            .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int rows = (ACTIONS.length + 1) / 2;
        // Must match the panelHeight formula in m_7856_, or the panel and the buttons drift apart.
        int panelBottom = panelTop + 62 + rows * (BUTTON_HEIGHT + BUTTON_GAP) + BUTTON_HEIGHT;
        guiGraphics.m_280509_(PANEL_LEFT, panelTop, PANEL_LEFT + PANEL_WIDTH, panelBottom, 0xD0141824);
        guiGraphics.m_280509_(PANEL_LEFT, panelTop, PANEL_LEFT + 2, panelBottom, 0xFFB786F5);
        guiGraphics.m_280056_(this.f_96547_, "女仆动作测试", PANEL_LEFT + PANEL_PADDING, panelTop + PANEL_PADDING, 0xFFF3E9FF, false);
        guiGraphics.m_280056_(
            this.f_96547_,
            this.f_96547_.m_92834_("目标：" + this.maidName.getString(), PANEL_WIDTH - PANEL_PADDING * 2),
            PANEL_LEFT + PANEL_PADDING,
            panelTop + PANEL_PADDING + 13,
            0xFFD7D9E5,
            false
        );
        guiGraphics.m_280056_(this.f_96547_, "F9 / Esc 关闭 · 面板停靠左侧", PANEL_LEFT + PANEL_PADDING, panelTop + PANEL_PADDING + 24, 0xFF989EAF, false);
        // Runs after the panel is painted, so whatever the inherited method draws lands on top of
        // it.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // A key matching EMOTION_ACTION_TEST calls m_7379_ and returns true, so the inherited
        // handler never sees it.
        if (RhythmKeyMappings.EMOTION_ACTION_TEST.m_90832_(keyCode, scanCode)) {
            this.m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void play(TestAction action) {
        // The duration falls back to 20 when the library failed to load this clip.
        EmotionAnimationState.start(
            this.maidUuid,
            action.animationName(),
            EmotionAnimationLibrary.defaultDurationTicks(action.animationName())
        );
    }

    /**
     * label is the button text; animationName is the library key handed to EmotionAnimationState.
     */
    private record TestAction(String label, String animationName) {}
}
