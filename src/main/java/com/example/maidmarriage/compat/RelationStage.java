package com.example.maidmarriage.compat;

/** A maid's relationship stage with her owner, as the game shows it. */
public enum RelationStage {
    INITIAL,
    WARM,
    CLOSE,
    DATING,
    MARRIAGE
}
