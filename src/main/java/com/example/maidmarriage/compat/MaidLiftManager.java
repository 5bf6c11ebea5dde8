package com.example.maidmarriage.compat;

import com.example.maidmarriage.config.ModConfigs;

import net.minecraft.world.entity.player.Player;

/** Where a maid the player carries sits above the player's head. */
public final class MaidLiftManager {
    private MaidLiftManager() {
    }

    public static double resolveLiftHeight(Player player) {
        return ModConfigs.liftHeight();
    }
}
