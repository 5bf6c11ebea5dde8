/*
 * Copies DailyInteractionState's two day counters into a record and converts them back.
 */
package com.example.maidmarriage.core.dto;

import com.example.maidmarriage.core.interaction.DailyInteractionState;

public record DailyInteractionStateDto(
        long lastInteractionDay,
        long lastMorningKissAttemptDay
) {

    public static DailyInteractionStateDto fromDomain(DailyInteractionState state) {
        // Copies both counters unchanged; a null state throws NullPointerException.
        return new DailyInteractionStateDto(state.lastInteractionDay(), state.lastMorningKissAttemptDay());
    }

    public DailyInteractionState toDomain() {
        return new DailyInteractionState(lastInteractionDay, lastMorningKissAttemptDay);
    }
}
