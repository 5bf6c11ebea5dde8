/*
 * A help screen. It draws a title and four localized lines, adds one Back button, and returns to
 * the screen it was opened from when closed by that button or otherwise.
 */
package com.example.maidmarriage.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

/** The guide: a few lines of help from the language files and a way back to the screen it was opened from. */
public final class MaidMarriageGuideScreen extends Screen {
    /**
     * The render loop reads keys line1 through line4, so a fifth language line would not be shown.
     */
    private static final int LINES = 4;

    private final Screen parent;

    public MaidMarriageGuideScreen(Screen parent) {
        super(GuideLocaleText.text("gui.maidmarriage.guide.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // The button is 100 px wide and centered at width / 2 - 50, 30 px above the bottom edge.
        this.m_142416_(Button.m_253074_(GuideLocaleText.text("gui.maidmarriage.guide.back"), button -> this.m_7379_())
                .m_252987_(this.f_96543_ / 2 - 50, this.f_96544_ - 30, 100, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 16, 0xFFFFFFFF);
        // Lines sit at x 20 and start at y 44 (30 + 1 × 14), 14 px apart, ending at y 86.
        for (int line = 1; line <= LINES; line++) {
            guiGraphics.m_280614_(this.f_96547_, GuideLocaleText.text("gui.maidmarriage.guide.line" + line),
                    20, 30 + line * 14, 0xFFE0E0E0, false);
        }
        // The superclass is drawn after the text, so the Back button is drawn over it.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // The Back button calls this same method, so every way of closing switches to the parent.
        this.f_96541_.m_91152_(parent);
    }
}
