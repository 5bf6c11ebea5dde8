/*
 * Handles a head pat: an owned maid within interaction range who does not refuse through her mood
 * boundary starts the pet action and speaks her line.
 */
package com.example.maidmarriage.compat;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** The player pats their maid's head, unless her mood makes her refuse. */
public final class PetHeadManager {
    private PetHeadManager() {
    }

    public static void handlePetHeadRequest(ServerPlayer player, UUID maidId) {
        EntityMaid maid = MaidHugManager.findOwnedMaid(player, maidId);
        // The mood check runs last and only for a maid already found in range; every refusal path
        // returns here without a message of its own.
        if (maid == null || !MaidHugManager.inRange(player, maid, MaidHugManager.INTERACTION_RANGE_SQR)
                || MaidMoodBoundaryManager.tryRejectIntimateAction(player, maid, MaidMoodBoundaryManager.ActionType.PET_HEAD)) {
            return;
        }
        MaidActionState.start(maid, MaidActionState.Action.PET);
        RomanceSleepManager.speakSingleLineWithChat(maid, "dialogue.maidmarriage.pet_head");
    }
}
