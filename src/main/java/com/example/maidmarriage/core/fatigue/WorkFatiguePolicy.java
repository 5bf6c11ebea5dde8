/*
 * Advances work fatigue and mood over elapsed ticks according to work status. advance validates
 * its inputs and dispatches to a working, resting or idle branch, each returning a new state, the
 * resulting mood and the mood change. Partial units stay in the returned state, which should feed
 * the next call.
 */
package com.example.maidmarriage.core.fatigue;

import com.example.maidmarriage.core.mood.MoodLevel;
import com.example.maidmarriage.core.mood.MoodState;

import java.util.Objects;

public final class WorkFatiguePolicy {

    public static final long WORK_UNIT_TICKS = 6_000L; // 5 minutes
    public static final long REST_RECOVERY_TICKS = 12_000L; // 10 minutes

    public WorkFatigueResult advance(
            WorkFatigueState state,
            MoodState mood,
            WorkStatus status,
            long elapsedTicks,
            boolean enabled
    ) {
        Objects.requireNonNull(state, "state");
        Objects.requireNonNull(mood, "mood");
        Objects.requireNonNull(status, "status");
        if (elapsedTicks < 0) {
            throw new IllegalArgumentException("elapsedTicks cannot be negative");
        }
        if (!enabled) {
            return new WorkFatigueResult(WorkFatigueState.rested(), mood, 0);
        }
        return switch (status) {
            case WORKING -> advanceWork(state, mood, elapsedTicks);
            case RESTING -> advanceRest(state, mood, elapsedTicks);
            case IDLE -> advanceIdle(state, mood, elapsedTicks);
        };
    }

    private WorkFatigueResult advanceWork(WorkFatigueState state, MoodState mood, long elapsedTicks) {
        long totalWorkTicks = state.accumulatedWorkTicks() + elapsedTicks;
        // For example, 4000 stored plus 8000 elapsed gives two charged units and nothing carried.
        long completedUnits = totalWorkTicks / WORK_UNIT_TICKS;
        long remainingWorkTicks = totalWorkTicks % WORK_UNIT_TICKS;

        int continuousUnits = state.continuousWorkUnits();
        int moodDelta = 0;
        for (long index = 0; index < completedUnits; index++) {
            continuousUnits++;
            // Cost rises with the streak: unit 1 costs 1, unit 3 costs 2, and unit 6 onward costs
            // 3.
            int cost = Math.min(3, 1 + continuousUnits / 3);
            // Mood is checked with the cost charged so far, so once earlier units push it below
            // NORMAL, each later unit costs one more.
            if (mood.add(moodDelta).level().ordinal() < MoodLevel.NORMAL.ordinal()) {
                cost++;
            }
            moodDelta -= cost;
        }

        WorkFatigueState newState = new WorkFatigueState(remainingWorkTicks, continuousUnits, 0);
        MoodState updatedMood = mood.add(moodDelta);
        // The reported delta is taken from the resulting value rather than moodDelta, so it
        // reflects what mood.add actually applied.
        return new WorkFatigueResult(newState, updatedMood, updatedMood.value() - mood.value());
    }

    private WorkFatigueResult advanceRest(WorkFatigueState state, MoodState mood, long elapsedTicks) {
        // Drains stored work ticks at twice the elapsed rate, floored at zero.
        long workTicks = Math.max(0, state.accumulatedWorkTicks() - elapsedTicks * 2);
        // At HAPPY or above, resting gives no mood and discards rest progress.
        if (mood.level().ordinal() >= MoodLevel.HAPPY.ordinal()) {
            return new WorkFatigueResult(new WorkFatigueState(workTicks, 0, 0), mood, 0);
        }

        long restTicks = state.accumulatedRestTicks() + elapsedTicks;
        // Each full 12000 rest ticks gives one mood point: 5000 stored plus 20000 elapsed yields 2
        // points with 1000 carried.
        long recoveryTicks = restTicks / REST_RECOVERY_TICKS;
        long remainingRestTicks = restTicks % REST_RECOVERY_TICKS;
        int moodDelta = (int) Math.min(Integer.MAX_VALUE, recoveryTicks);
        WorkFatigueState newState = new WorkFatigueState(workTicks, 0, remainingRestTicks);
        MoodState updatedMood = mood.add(moodDelta);
        return new WorkFatigueResult(newState, updatedMood, updatedMood.value() - mood.value());
    }

    private WorkFatigueResult advanceIdle(WorkFatigueState state, MoodState mood, long elapsedTicks) {
        long workTicks = Math.max(0, state.accumulatedWorkTicks() - elapsedTicks * 2);
        return new WorkFatigueResult(new WorkFatigueState(workTicks, 0, 0), mood, 0);
    }

    public record WorkFatigueResult(WorkFatigueState state, MoodState mood, int moodDelta) {
        public WorkFatigueResult {
            Objects.requireNonNull(state, "state");
            Objects.requireNonNull(mood, "mood");
        }
    }
}
