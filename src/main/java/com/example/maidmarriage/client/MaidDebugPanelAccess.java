package com.example.maidmarriage.client;

import net.minecraft.client.Minecraft;

/**
 * Guards the maid debug panel behind a password. The project holds no password for it, so every entry is refused.
 */
final class MaidDebugPanelAccess {
    private MaidDebugPanelAccess() {
    }

    static boolean tryUnlock(Minecraft minecraft, String password) {
        return false;
    }
}
