/*
 * Declaration order matters: isDatingOrAbove compares ordinals, so DATING and MARRIED must stay
 * last.
 */
package com.example.maidmarriage.core.relationship;

public enum RelationshipStage {
    INITIAL,
    WARM,
    CLOSE,
    DATING,
    MARRIED;

    public boolean isDatingOrAbove() {
        return ordinal() >= DATING.ordinal();
    }
}
