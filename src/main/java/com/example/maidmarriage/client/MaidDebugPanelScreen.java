package com.example.maidmarriage.client;

import net.minecraft.client.Minecraft;

/** The maid debug panel, once unlocked: the emotion action test panel. */
final class MaidDebugPanelScreen {
    private MaidDebugPanelScreen() {
    }

    static void openAuthorized(Minecraft minecraft) {
        minecraft.m_91152_(null);
        EmotionActionTestScreen.open(minecraft);
    }
}
