/*
 * Holds one maid's mood score, the day it was last rerolled, the day of the last meaningful
 * interaction, and a grief flag. Every change returns a new instance.
 */
package com.example.maidmarriage.core.mood;

/** Immutable mood values and child-loss grief flag for one maid. */
public record MoodState(int value, long rolledDay, long lastMeaningfulInteractionDay, boolean childLossGrief) {
    public static final int MIN_VALUE = 0;
    public static final int MAX_VALUE = 25;
    public static final int STEP = 5;
    public static final int DEFAULT_VALUE = 15;
    public static final long UNSET_DAY = -1L;

    /**
     * Out-of-range scores are clamped rather than rejected: add(20) on the default 15 gives 25,
     * and add(-40) gives 0.
     */
    public MoodState {
        value = clamp(value);
        if (rolledDay < UNSET_DAY || lastMeaningfulInteractionDay < UNSET_DAY) {
            throw new IllegalArgumentException("day values cannot be below -1");
        }
    }

    public static MoodState initial() {
        return new MoodState(DEFAULT_VALUE, UNSET_DAY, UNSET_DAY, false);
    }

    public MoodLevel level() {
        return MoodLevel.fromValue(value);
    }

    public MoodState add(int delta) {
        return new MoodState(value + delta, rolledDay, lastMeaningfulInteractionDay, childLossGrief);
    }

    /**
     * Sets the score and the roll day together, leaving the interaction day and the grief flag
     * unchanged.
     */
    public MoodState reroll(int newValue, long day) {
        return new MoodState(newValue, day, lastMeaningfulInteractionDay, childLossGrief);
    }

    public MoodState markMeaningfulInteraction(long day) {
        return new MoodState(value, rolledDay, day, childLossGrief);
    }

    public MoodState withChildLossGrief(boolean active) {
        return new MoodState(value, rolledDay, lastMeaningfulInteractionDay, active);
    }

    public static int clamp(int value) {
        return Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
    }

    /**
     * Clamps first, then rounds to the nearest multiple of STEP: 12 is 2.4 steps and rounds to 10,
     * while 13 is 2.6 steps and rounds to 15.
     */
    public static int snap(int value) {
        int clamped = clamp(value);
        return clamp(Math.round(clamped / (float) STEP) * STEP);
    }
}
