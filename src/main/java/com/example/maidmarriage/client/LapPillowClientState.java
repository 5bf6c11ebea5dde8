package com.example.maidmarriage.client;

import java.util.Set;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.Player;

/** Which players the server says rest on a maid's lap, as the client renders them. */
public final class LapPillowClientState {
    private static volatile Set<UUID> resting = Set.of();

    private LapPillowClientState() {
    }

    public static void update(Set<UUID> players) {
        resting = Set.copyOf(players);
    }

    public static boolean isPlayerActive(Player player) {
        return player != null && resting.contains(player.m_20148_());
    }

    /** A resting player who is also asleep is drawn with the sleeping pose instead of the lap-pillow pose. */
    public static boolean shouldUseSleepPoseBridge(AbstractClientPlayer player) {
        return isPlayerActive(player) && player.m_5803_();
    }
}
