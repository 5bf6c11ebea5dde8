/*
 * Remembers the day of the last interaction and the day of the last morning-kiss roll, using -1 to
 * mean neither has happened yet; any day below -1 is rejected.
 */
package com.example.maidmarriage.core.interaction;

public record DailyInteractionState(
        long lastInteractionDay,
        long lastMorningKissAttemptDay
) {

    public static final long UNSET_DAY = -1L;

    public DailyInteractionState {
        if (lastInteractionDay < UNSET_DAY || lastMorningKissAttemptDay < UNSET_DAY) {
            throw new IllegalArgumentException("day values cannot be below " + UNSET_DAY);
        }
    }

    public static DailyInteractionState initial() {
        return new DailyInteractionState(UNSET_DAY, UNSET_DAY);
    }
}
