package com.example.maidmarriage.core.marriage;

/** Mutually exclusive romantic state of one maid-player pair. */
public enum MarriageStage {
    UNATTACHED,
    DATING,
    ENGAGED,
    MARRIED
}
