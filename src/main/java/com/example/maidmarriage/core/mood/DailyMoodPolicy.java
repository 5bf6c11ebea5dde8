/*
 * Produces one mood value per pair per day. If the state has not been rolled today, it draws a
 * uniform number, maps it to a mood level by fixed bands, and lowers the result when a dating or
 * married pair has gone at least three days without meaningful interaction. It then returns a
 * state rerolled and stamped with today. Further calls on the same day return the given state
 * unchanged.
 */
package com.example.maidmarriage.core.mood;

import com.example.maidmarriage.core.random.RandomSource;

import java.util.Objects;

/** Daily mood roll and long-absence penalty. */
public final class DailyMoodPolicy {
    public static final int LONGING_TRIGGER_DAYS = 3;

    public MoodState ensureDailyMood(MoodState state, long today, boolean datingOrMarried, RandomSource random) {
        Objects.requireNonNull(state, "state");
        Objects.requireNonNull(random, "random");
        if (today < 0) {
            throw new IllegalArgumentException("today cannot be negative");
        }
        // Only one roll per day; without this guard, every call would draw a new mood.
        if (state.rolledDay() == today) {
            return state;
        }

        int rolled = roll(random.nextDouble());
        return state.reroll(applyLongingPenalty(rolled, state, today, datingOrMarried), today);
    }

    public long longingDays(MoodState state, long today, boolean datingOrMarried) {
        Objects.requireNonNull(state, "state");
        if (today < 0) {
            throw new IllegalArgumentException("today cannot be negative");
        }
        // An unattached pair, or one with no recorded interaction, never accrues longing.
        if (!datingOrMarried || state.lastMeaningfulInteractionDay() == MoodState.UNSET_DAY) {
            return 0;
        }
        // Clamped so a last-interaction day later than today gives 0 rather than a negative count.
        return Math.max(0, today - state.lastMeaningfulInteractionDay());
    }

    private int applyLongingPenalty(int rolled, MoodState state, long today, boolean datingOrMarried) {
        long missingDays = longingDays(state, today, datingOrMarried);
        if (missingDays < LONGING_TRIGGER_DAYS) {
            return rolled;
        }

        // The penalty grows by one 5-point step every two additional days and
        // is capped at 10 points; the penalty never takes the result below GENERAL,
        // and a roll already below GENERAL stays as it is.
        int penaltySteps = (int) Math.min(2, 1 + (missingDays - LONGING_TRIGGER_DAYS) / 2);
        // Worked steps: 3 or 4 missing days give 1 step, and 5 or more give the cap of 2.
        return Math.min(rolled, Math.max(MoodLevel.GENERAL.value(), rolled - penaltySteps * MoodState.STEP));
    }

    private int roll(double value) {
        // Validates the source here because a value outside [0, 1) would silently fall into a
        // band.
        if (!Double.isFinite(value) || value < 0.0D || value >= 1.0D) {
            throw new IllegalStateException("random source must return a value in [0, 1)");
        }
        // The bands give 10% DEPRESSED, 20% GENERAL, 40% NORMAL, 20% HAPPY and 10% LOVE.
        if (value < 0.10D) {
            return MoodLevel.DEPRESSED.value();
        }
        if (value < 0.30D) {
            return MoodLevel.GENERAL.value();
        }
        if (value < 0.70D) {
            return MoodLevel.NORMAL.value();
        }
        if (value < 0.90D) {
            return MoodLevel.HAPPY.value();
        }
        return MoodLevel.LOVE.value();
    }
}
