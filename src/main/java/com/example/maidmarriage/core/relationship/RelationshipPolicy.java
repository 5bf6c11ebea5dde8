/*
 * Works out a relationship's stage and the actions it allows by comparing a RelationshipState
 * against one fixed set of thresholds. Confession and proposal also require an eligibility record
 * with neither blocking flag set. The policy keeps no mutable state and never changes the state it
 * is given.
 */
package com.example.maidmarriage.core.relationship;

import java.util.Objects;

/** Pure stage and capability rules. */
public final class RelationshipPolicy {
    private final RelationshipThresholds thresholds;

    public RelationshipPolicy(RelationshipThresholds thresholds) {
        this.thresholds = Objects.requireNonNull(thresholds, "thresholds");
    }

    /**
     * The checks run in precedence order, so flags outrank favorability. A confessed pair with
     * favorability 0 is DATING. With the default thresholds, an unconfessed favorability of 70 is
     * CLOSE, 40 is WARM and 31 is INITIAL.
     */
    public RelationshipStage stageOf(RelationshipState state) {
        Objects.requireNonNull(state, "state");
        if (state.married()) {
            return RelationshipStage.MARRIED;
        }
        if (state.confessionCompleted()) {
            return RelationshipStage.DATING;
        }
        if (state.favorability() >= thresholds.hugUnlock()) {
            return RelationshipStage.CLOSE;
        }
        if (state.favorability() >= thresholds.petUnlock()) {
            return RelationshipStage.WARM;
        }
        return RelationshipStage.INITIAL;
    }

    public boolean canConfess(RelationshipState state, RelationshipEligibility eligibility) {
        Objects.requireNonNull(state, "state");
        Objects.requireNonNull(eligibility, "eligibility");
        // With the default thresholds, confession needs favorability 128 and is offered only once.
        return eligibility.allowed()
                && state.favorability() >= thresholds.datingUnlock()
                && !state.confessionCompleted()
                && !state.married();
    }

    public boolean canPropose(RelationshipState state, RelationshipEligibility eligibility) {
        Objects.requireNonNull(state, "state");
        Objects.requireNonNull(eligibility, "eligibility");
        // Proposal needs the higher marriage gate (192 by default) and a confession made earlier.
        return eligibility.allowed()
                && state.favorability() >= thresholds.marriageUnlock()
                && state.confessionCompleted()
                && !state.married();
    }

    public boolean isPetUnlocked(RelationshipState state) {
        return state.favorability() >= thresholds.petUnlock();
    }

    public boolean isHugUnlocked(RelationshipState state) {
        return state.favorability() >= thresholds.hugUnlock();
    }

    public boolean isKissUnlocked(RelationshipState state) {
        // Unlike stageOf, this also needs the dating gate, so a confessed pair below that gate
        // stays kiss-locked.
        return state.favorability() >= thresholds.datingUnlock() && state.confessionCompleted();
    }

    /**
     * RelationshipState has no upper bound, so values are capped here: with the default maximum,
     * 500 becomes 384 and -5 becomes 0.
     */
    public int clampFavorability(int value) {
        return Math.max(0, Math.min(thresholds.maximumFavorability(), value));
    }

    public RelationshipThresholds thresholds() {
        return thresholds;
    }

    /**
     * Gameplay constraints that can block a confession or proposal: a
     * parent-child relation or a monogamy rule.
     */
    public record RelationshipEligibility(boolean parentChildRelation, boolean blockedByMonogamy) {
        public boolean allowed() {
            return !parentChildRelation && !blockedByMonogamy;
        }
    }
}
