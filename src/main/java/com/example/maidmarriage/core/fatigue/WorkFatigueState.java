/*
 * Holds accumulated work ticks, continuous work units and accumulated rest ticks, and the
 * constructor rejects any negative counter.
 */
package com.example.maidmarriage.core.fatigue;

public record WorkFatigueState(
        long accumulatedWorkTicks,
        int continuousWorkUnits,
        long accumulatedRestTicks
) {

    public WorkFatigueState {
        if (accumulatedWorkTicks < 0 || continuousWorkUnits < 0 || accumulatedRestTicks < 0) {
            throw new IllegalArgumentException("fatigue counters cannot be negative");
        }
    }

    /**
     * The starting state, with every counter at zero.
     */
    public static WorkFatigueState rested() {
        return new WorkFatigueState(0, 0, 0);
    }
}
