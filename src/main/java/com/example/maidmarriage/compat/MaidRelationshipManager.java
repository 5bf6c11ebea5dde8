/*
 * Derives a maid's relationship stage. state builds a RelationshipState from the facade's
 * favorability, confession and marriage data, policy supplies the thresholds, and resolveStage
 * maps the core stage to the game's RelationStage. hasAnyMaidSpouse scans maids across the
 * server's levels.
 */
package com.example.maidmarriage.compat;

import com.example.maidmarriage.config.ModConfigs;
import com.example.maidmarriage.core.relationship.RelationshipPolicy;
import com.example.maidmarriage.core.relationship.RelationshipStage;
import com.example.maidmarriage.core.relationship.RelationshipState;
import com.example.maidmarriage.core.relationship.RelationshipThresholds;
import com.example.maidmarriage.platform.forge.maid.ForgeMaidFacade;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** A maid's relationship stage from her favorability, confession and marriage. */
public final class MaidRelationshipManager {
    private MaidRelationshipManager() {
    }

    public static RelationStage resolveStage(EntityMaid maid) {
        // The switch covers every core stage without a default, so a stage added to
        // RelationshipStage fails to compile here until it is mapped.
        return switch (coreStage(maid)) {
            case INITIAL -> RelationStage.INITIAL;
            case WARM -> RelationStage.WARM;
            case CLOSE -> RelationStage.CLOSE;
            case DATING -> RelationStage.DATING;
            case MARRIED -> RelationStage.MARRIAGE;
        };
    }

    static RelationshipStage coreStage(EntityMaid maid) {
        return policy().stageOf(state(maid));
    }

    static RelationshipState state(EntityMaid maid) {
        ForgeMaidFacade facade = ForgeMaidFacade.require(maid);
        boolean married = facade.marriageData().married();
        // Marriage counts as a confession even if the progress flag was never set, and negative
        // favorability is read as 0.
        boolean confessed = married || facade.relationshipProgress().confessionCompleted();
        return new RelationshipState(Math.max(0, facade.favorability()), confessed, married);
    }

    // The default gates, with the marriage gate from the requiredFavorability setting.
    static RelationshipPolicy policy() {
        RelationshipThresholds gates = RelationshipThresholds.DEFAULT;
        // A new policy is built on every call, so a changed requiredFavorability applies to the
        // next check.
        return new RelationshipPolicy(new RelationshipThresholds(gates.petUnlock(), gates.hugUnlock(),
                gates.datingUnlock(), ModConfigs.requiredFavorability(), gates.maximumFavorability()));
    }

    public static boolean hasAnyMaidSpouse(ServerPlayer player) {
        // Returns true at the first maid from ForgeMaidFacade.loadedMaids, in any level, whose
        // marriage data names this player.
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (ForgeMaidFacade maid : ForgeMaidFacade.loadedMaids(level)) {
                if (maid.marriageData().isMarriedWith(player.m_20148_())) {
                    return true;
                }
            }
        }
        return false;
    }
}
