/*
 * Server side of the lap pillow. RESTS maps each resting player's UUID to the maid and to whether
 * she was already sitting. handleStart adds an entry and makes her sit, handleExit removes the
 * entry and stands her up only if the rest made her sit, and handlePetPlayerHead needs a matching
 * entry. Every change calls MaidHugManager.syncToClients. restingPlayers gives package code a
 * snapshot, and clear empties all rests.
 */
package com.example.maidmarriage.compat;

import com.example.maidmarriage.config.DialogueScriptManager;
import com.example.maidmarriage.entity.MaidChildEntity;
import com.example.maidmarriage.platform.forge.maid.ForgeMaidFacade;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/** The player rests their head on their maid's lap while she sits. */
public final class LapPillowManager {
    /**
     * The range is 2.25 blocks, given squared as 5.0625.
     */
    private static final double LAP_PILLOW_RANGE_SQR = 2.25D * 2.25D;
    private static final Map<UUID, Rest> RESTS = new ConcurrentHashMap<>();

    /**
     * maidWasSitting lets the exit leave a maid sitting if she already sat before the rest.
     */
    private record Rest(UUID maidId, boolean maidWasSitting) {
    }

    private LapPillowManager() {
    }

    public static boolean isPlayerInLapPillow(ServerPlayer player) {
        return player != null && RESTS.containsKey(player.m_20148_());
    }

    public static void handleStart(ServerPlayer player, UUID maidId) {
        EntityMaid maid = MaidHugManager.findOwnedMaid(player, maidId);
        // An unknown maid, one not owned by the player, or one out of range fails without any
        // message.
        if (maid == null || !MaidHugManager.inRange(player, maid, LAP_PILLOW_RANGE_SQR)) {
            return;
        }
        // A player already resting, even on another maid, or a maid that must stay a child gets
        // the unavailable message.
        if (isPlayerInLapPillow(player) || MaidChildEntity.shouldStayChild(maid)) {
            player.m_213846_(DialogueScriptManager.componentForPlayer(player,
                    "message.maidmarriage.lap_pillow.unavailable", maid.m_5446_()));
            return;
        }
        ForgeMaidFacade facade = ForgeMaidFacade.require(maid);
        // Her sitting state is recorded before setSitting(true) changes it.
        RESTS.put(player.m_20148_(), new Rest(maid.m_20148_(), facade.isSitting()));
        facade.stopNavigation();
        facade.setSitting(true);
        // The sync follows the map change so that clients get the new set.
        MaidHugManager.syncToClients();
        player.m_213846_(DialogueScriptManager.componentForPlayer(player, "message.maidmarriage.lap_pillow.start",
                maid.m_5446_()));
    }

    public static void handleExit(ServerPlayer player) {
        // Removing first makes a second exit a silent no-op.
        Rest rest = RESTS.remove(player.m_20148_());
        if (rest == null) {
            return;
        }
        // If the maid cannot be found in the player's current level, the entry is still dropped
        // and her sitting state is left as it is.
        if (player.m_284548_().m_8791_(rest.maidId()) instanceof EntityMaid maid && !rest.maidWasSitting()) {
            ForgeMaidFacade.require(maid).setSitting(false);
        }
        MaidHugManager.syncToClients();
        player.m_213846_(DialogueScriptManager.componentForPlayer(player, "message.maidmarriage.lap_pillow.exit"));
    }

    public static void handlePetPlayerHead(ServerPlayer player, UUID maidId) {
        Rest rest = RESTS.get(player.m_20148_());
        // Only the maid the player rests on can pat them; anything else gets the not_resting
        // message.
        if (rest == null || !rest.maidId().equals(maidId)
                || !(player.m_284548_().m_8791_(maidId) instanceof EntityMaid maid)) {
            player.m_213846_(DialogueScriptManager.componentForPlayer(player,
                    "message.maidmarriage.lap_pillow.not_resting"));
            return;
        }
        RomanceSleepManager.speakSingleLineWithChat(maid, "dialogue.maidmarriage.lap_pillow.pet_player_head");
    }

    static Set<UUID> restingPlayers() {
        // A copy, so callers don't see later changes.
        return Set.copyOf(RESTS.keySet());
    }

    static void clear() {
        RESTS.clear();
    }
}
