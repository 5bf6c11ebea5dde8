/*
 * Applies one dialogue outcome to a maid the player owns: the result key picks one favorability
 * and mood pair out of the three passed in, and MaidMoodManager applies both, with favorability
 * capped at the default maximum.
 */
package com.example.maidmarriage.compat;

import com.example.maidmarriage.core.relationship.RelationshipThresholds;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** Applies the favorability and mood change of the result the player chose in a dialogue. */
public final class MaidDialogueInteractionManager {
    private MaidDialogueInteractionManager() {
    }

    public static void handleDialogueChoiceResult(ServerPlayer player, UUID maidId, int positiveFavor, int neutralFavor,
                                                  int negativeFavor, int positiveMoodDelta, int neutralMoodDelta,
                                                  int negativeMoodDelta, String resultKey) {
        EntityMaid maid = MaidHugManager.findOwnedMaid(player, maidId);
        if (maid == null) {
            return;
        }
        // Each known key maps to {favor, mood}; for example "negative" with negativeFavor -5 and
        // negativeMoodDelta -10 yields {-5, -10}. Any other key, including a different letter
        // case, changes nothing.
        int[] change = switch (resultKey) {
            case "positive" -> new int[] {positiveFavor, positiveMoodDelta};
            case "neutral" -> new int[] {neutralFavor, neutralMoodDelta};
            case "negative" -> new int[] {negativeFavor, negativeMoodDelta};
            default -> null;
        };
        if (change == null) {
            return;
        }
        MaidMoodManager.applyFavorabilityDeltaWithRefresh(maid, change[0],
                RelationshipThresholds.DEFAULT.maximumFavorability());
        MaidMoodManager.addMood(maid, change[1]);
    }
}
