/*
 * Opens a new MaidMarriageGuideScreen through the client instance, and does nothing when no client
 * instance is available.
 */
package com.example.maidmarriage.client;

import net.minecraft.client.Minecraft;

public final class MaidMarriageGuideClient {
    private MaidMarriageGuideClient() {
    }

    public static void openGuide() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null) {
            minecraft.m_91152_(new MaidMarriageGuideScreen(minecraft.f_91080_));
        }
    }
}
