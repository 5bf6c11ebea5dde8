/*
 * Handles a kiss request in a fixed order: the maid must be owned by the player and within
 * interaction range, must not be a child, and must not refuse through her mood boundary, before
 * the kiss action starts and she speaks her line.
 */
package com.example.maidmarriage.compat;

import com.example.maidmarriage.config.DialogueScriptManager;
import com.example.maidmarriage.entity.MaidChildEntity;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** The player kisses their maid, unless her mood makes her refuse. */
public final class MaidKissManager {
    private MaidKissManager() {
    }

    public static void handleKissRequest(ServerPlayer player, UUID maidId) {
        EntityMaid maid = MaidHugManager.findOwnedMaid(player, maidId);
        if (maid == null || !MaidHugManager.inRange(player, maid, MaidHugManager.INTERACTION_RANGE_SQR)) {
            return;
        }
        // Only this refusal is explained to the player here; an unowned or distant maid is ignored
        // silently.
        if (MaidChildEntity.shouldStayChild(maid)) {
            player.m_213846_(DialogueScriptManager.componentForPlayer(player, "message.maidmarriage.kiss.unavailable",
                    maid.m_5446_()));
            return;
        }
        if (MaidMoodBoundaryManager.tryRejectIntimateAction(player, maid, MaidMoodBoundaryManager.ActionType.KISS)) {
            return;
        }
        MaidActionState.start(maid, MaidActionState.Action.KISS);
        RomanceSleepManager.speakSingleLineWithChat(maid, "dialogue.maidmarriage.kiss");
    }
}
