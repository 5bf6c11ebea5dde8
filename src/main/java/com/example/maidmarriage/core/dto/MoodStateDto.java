/*
 * Copies a MoodState's four fields into a record and back, so the values round-trip unchanged.
 */
package com.example.maidmarriage.core.dto;

import com.example.maidmarriage.core.mood.MoodState;

public record MoodStateDto(
        int value,
        long rolledDay,
        long lastMeaningfulInteractionDay,
        boolean childLossGrief
) {

    public static MoodStateDto fromDomain(MoodState state) {
        return new MoodStateDto(
                state.value(),
                state.rolledDay(),
                state.lastMeaningfulInteractionDay(),
                state.childLossGrief()
        );
    }

    public MoodState toDomain() {
        // Fields are passed back in the same order they were read in fromDomain.
        return new MoodState(value, rolledDay, lastMeaningfulInteractionDay, childLossGrief);
    }
}
