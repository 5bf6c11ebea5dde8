/*
 * Carries a WorkFatigueState's work ticks, continuous work units and rest ticks as a record,
 * converting each way without changing any value.
 */
package com.example.maidmarriage.core.dto;

import com.example.maidmarriage.core.fatigue.WorkFatigueState;

public record WorkFatigueStateDto(
        long accumulatedWorkTicks,
        int continuousWorkUnits,
        long accumulatedRestTicks
) {

    public static WorkFatigueStateDto fromDomain(WorkFatigueState state) {
        return new WorkFatigueStateDto(
                state.accumulatedWorkTicks(),
                state.continuousWorkUnits(),
                state.accumulatedRestTicks()
        );
    }

    public WorkFatigueState toDomain() {
        // Rebuilds the domain state with the same three counters in constructor order.
        return new WorkFatigueState(accumulatedWorkTicks, continuousWorkUnits, accumulatedRestTicks);
    }
}
