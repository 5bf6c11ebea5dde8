/*
 * Holds the favorability gates that RelationshipPolicy compares against, checked once at
 * construction.
 */
package com.example.maidmarriage.core.relationship;

/** Configurable, frozen relationship gates. */
public record RelationshipThresholds(
        int petUnlock,
        int hugUnlock,
        int datingUnlock,
        int marriageUnlock,
        int maximumFavorability) {
    public static final RelationshipThresholds DEFAULT =
            new RelationshipThresholds(32, 64, 128, 192, 384);

    public RelationshipThresholds {
        // The pet, hug, dating and marriage gates must rise strictly, but the maximum may equal
        // the marriage gate. DEFAULT passes as 32 < 64 < 128 < 192 <= 384.
        if (petUnlock < 0
                || petUnlock >= hugUnlock
                || hugUnlock >= datingUnlock
                || datingUnlock >= marriageUnlock
                || marriageUnlock > maximumFavorability) {
            throw new IllegalArgumentException(
                    "relationship thresholds must be non-negative and strictly increasing");
        }
    }
}
