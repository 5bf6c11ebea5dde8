/*
 * Decides on each interaction whether it is the first one of the day and whether a morning kiss is
 * rolled. beginInteraction checks in a fixed order (same day, daytime, dating stage, earlier
 * attempt) and returns the first failing reason; otherwise it makes a 50% roll. Every returned
 * state records today as the last interaction day. The kiss-attempt day moves only when the roll
 * happens, so the caller must keep the returned state for the next call.
 */
package com.example.maidmarriage.core.interaction;

import com.example.maidmarriage.core.random.RandomSource;
import com.example.maidmarriage.core.relationship.RelationshipStage;
import com.example.maidmarriage.core.time.DomainClock;

import java.util.Objects;

public final class DailyInteractionPolicy {

    public static final double MORNING_KISS_CHANCE = 0.5D;

    public InteractionResult beginInteraction(
            DailyInteractionState state,
            RelationshipStage relationshipStage,
            DomainClock clock,
            RandomSource random
    ) {
        Objects.requireNonNull(state, "state");
        Objects.requireNonNull(relationshipStage, "relationshipStage");
        Objects.requireNonNull(clock, "clock");
        Objects.requireNonNull(random, "random");

        long today = clock.dayIndex();
        if (today < 0) {
            throw new IllegalArgumentException("clock day cannot be negative");
        }

        // A state built by initial() holds -1, which never equals a non-negative day, so the first
        // call after it always counts as the first interaction.
        boolean firstInteractionToday = state.lastInteractionDay() != today;
        DailyInteractionState stateAfterInteraction =
                new DailyInteractionState(today, state.lastMorningKissAttemptDay());

        // A repeat interaction on the same day returns before the daytime, stage and attempt
        // checks, so it reports ALREADY_INTERACTED_TODAY and never rolls.
        if (!firstInteractionToday) {
            return new InteractionResult(stateAfterInteraction, false, MorningKissOutcome.ALREADY_INTERACTED_TODAY);
        }
        if (!clock.isDaytime()) {
            return new InteractionResult(stateAfterInteraction, true, MorningKissOutcome.NOT_DAYTIME);
        }
        if (!relationshipStage.isDatingOrAbove()) {
            return new InteractionResult(stateAfterInteraction, true, MorningKissOutcome.RELATIONSHIP_TOO_LOW);
        }
        if (state.lastMorningKissAttemptDay() == today) {
            return new InteractionResult(stateAfterInteraction, true, MorningKissOutcome.ALREADY_ATTEMPTED);
        }

        // Today becomes the attempt day whether the roll succeeds or fails, so a later first
        // interaction on the same day gets ALREADY_ATTEMPTED instead of a second roll.
        DailyInteractionState stateAfterRoll =
                new DailyInteractionState(today, today);
        MorningKissOutcome outcome = random.chance(MORNING_KISS_CHANCE)
                ? MorningKissOutcome.TRIGGERED
                : MorningKissOutcome.ROLL_FAILED;
        return new InteractionResult(stateAfterRoll, true, outcome);
    }

    public enum MorningKissOutcome {
        TRIGGERED,
        ROLL_FAILED,
        ALREADY_INTERACTED_TODAY,
        ALREADY_ATTEMPTED,
        NOT_DAYTIME,
        RELATIONSHIP_TOO_LOW
    }

    public record InteractionResult(
            DailyInteractionState state,
            boolean firstInteractionToday,
            MorningKissOutcome morningKissOutcome
    ) {

        public InteractionResult {
            Objects.requireNonNull(state, "state");
            Objects.requireNonNull(morningKissOutcome, "morningKissOutcome");
        }

        public boolean morningKissTriggered() {
            return morningKissOutcome == MorningKissOutcome.TRIGGERED;
        }
    }
}
