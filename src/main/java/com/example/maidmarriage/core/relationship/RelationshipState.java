/*
 * Stores favorability and the confession and marriage flags. Construction rejects negative
 * favorability and marriage without a confession.
 */
package com.example.maidmarriage.core.relationship;

/** Immutable relationship values owned by one maid-player relationship. */
public record RelationshipState(int favorability, boolean confessionCompleted, boolean married) {
    public RelationshipState {
        if (favorability < 0) {
            throw new IllegalArgumentException("favorability cannot be negative");
        }
        if (married && !confessionCompleted) {
            throw new IllegalArgumentException("marriage requires a completed confession");
        }
    }

    /**
     * Throws IllegalArgumentException for a negative value but does not cap high values.
     */
    public RelationshipState withFavorability(int value) {
        return new RelationshipState(value, confessionCompleted, married);
    }

    public RelationshipState completeConfession() {
        return new RelationshipState(favorability, true, married);
    }

    /**
     * Also sets the confession flag, so marrying never trips the constructor's confession check.
     */
    public RelationshipState completeMarriage() {
        return new RelationshipState(favorability, true, true);
    }
}
