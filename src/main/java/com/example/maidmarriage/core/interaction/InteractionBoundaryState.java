/*
 * Holds the pat, offense and retaliation counters with their window-end ticks. Every counter and
 * tick must be non-negative, and retaliationUntilTick must be 0 while retaliation is inactive,
 * which is why expiry and calm() set both fields together.
 */
package com.example.maidmarriage.core.interaction;

public record InteractionBoundaryState(
        long petWindowUntilTick,
        int petCount,
        long offenseWindowUntilTick,
        int offenseCount,
        boolean retaliationActive,
        long retaliationUntilTick
) {

    public InteractionBoundaryState {
        if (petWindowUntilTick < 0 || petCount < 0 || offenseWindowUntilTick < 0
                || offenseCount < 0 || retaliationUntilTick < 0) {
            throw new IllegalArgumentException("boundary counters cannot be negative");
        }
        if (!retaliationActive && retaliationUntilTick != 0) {
            throw new IllegalArgumentException("inactive retaliation cannot have an expiry tick");
        }
    }

    public static InteractionBoundaryState calm() {
        return new InteractionBoundaryState(0, 0, 0, 0, false, 0);
    }
}
