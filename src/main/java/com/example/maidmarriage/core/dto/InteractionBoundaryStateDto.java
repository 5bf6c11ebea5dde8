/*
 * Carries the six interaction-boundary fields in a flat record and converts them field by field to
 * and from the domain state, so a round trip keeps every value.
 */
package com.example.maidmarriage.core.dto;

import com.example.maidmarriage.core.interaction.InteractionBoundaryState;

public record InteractionBoundaryStateDto(
        long petWindowUntilTick,
        int petCount,
        long offenseWindowUntilTick,
        int offenseCount,
        boolean retaliationActive,
        long retaliationUntilTick
) {

    public static InteractionBoundaryStateDto fromDomain(InteractionBoundaryState state) {
        return new InteractionBoundaryStateDto(
                state.petWindowUntilTick(),
                state.petCount(),
                state.offenseWindowUntilTick(),
                state.offenseCount(),
                state.retaliationActive(),
                state.retaliationUntilTick()
        );
    }

    /**
     * Rebuilding goes through the domain constructor, so negative counters, or an inactive
     * retaliation with a nonzero expiry tick, throw IllegalArgumentException here.
     */
    public InteractionBoundaryState toDomain() {
        return new InteractionBoundaryState(
                petWindowUntilTick,
                petCount,
                offenseWindowUntilTick,
                offenseCount,
                retaliationActive,
                retaliationUntilTick
        );
    }
}
