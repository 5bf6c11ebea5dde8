/*
 * Decides whether a maid refuses an intimate action, and tracks head-pat spam, offenses and a
 * timed retaliation over game ticks. evaluate first clears an expired retaliation and lets
 * story-controlled actions and good moods through. It then computes a rejection chance from the
 * action, the mood and recent pats, and rolls it. Each rejection counts as an offense in a sliding
 * window, and the third offense in that window starts a retaliation, which acceptSorry can end
 * early. Every method returns a new state instead of changing its input, so callers must store
 * what comes back.
 */
package com.example.maidmarriage.core.interaction;

import com.example.maidmarriage.core.mood.MoodLevel;
import com.example.maidmarriage.core.mood.MoodState;
import com.example.maidmarriage.core.random.RandomSource;

import java.util.Locale;
import java.util.Objects;

public final class InteractionBoundaryPolicy {

    /**
     * Every window end is set from the latest event's tick plus its length, so each new pat or
     * offense extends its window.
     */
    public static final long PET_SPAM_WINDOW_TICKS = 600L;
    public static final int RETALIATION_TRIGGER_COUNT = 3;
    public static final long OFFENSE_WINDOW_TICKS = 12_000L;
    public static final long RETALIATION_TIMEOUT_TICKS = 2_400L;

    public BoundaryDecision evaluate(
            InteractionBoundaryState state,
            IntimateAction action,
            MoodState mood,
            InteractionContext context,
            long nowTick,
            RandomSource random
    ) {
        Objects.requireNonNull(state, "state");
        Objects.requireNonNull(action, "action");
        Objects.requireNonNull(mood, "mood");
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(random, "random");
        if (nowTick < 0) {
            throw new IllegalArgumentException("nowTick cannot be negative");
        }

        // Clearing an expired retaliation first also zeroes the offense window and count, so
        // offenses from before the retaliation do not count toward the next one.
        InteractionBoundaryState timedState = expireRetaliation(state, nowTick);
        if (context.storyControlled()) {
            return BoundaryDecision.allowed(timedState);
        }
        // A mood declared at or after NORMAL, with no child-loss grief, always allows the action;
        // a head pat here also clears the pat counter, so spam builds up only while mood is low.
        if (!mood.childLossGrief() && mood.level().ordinal() >= MoodLevel.NORMAL.ordinal()) {
            return BoundaryDecision.allowed(action == IntimateAction.PET_HEAD
                    ? resetPetCounter(timedState)
                    : timedState);
        }

        // Only head pats advance the pat counter; hugs and kisses keep it unchanged, and their
        // rejection chance ignores it.
        PetCounter petCounter = action == IntimateAction.PET_HEAD
                ? nextPetCounter(timedState, nowTick)
                : PetCounter.from(timedState);
        // Child-loss grief sets the chance to 100 percent whatever the action or mood level.
        int rejectionPercent = mood.childLossGrief()
                ? 100
                : rejectionPercent(action, mood.level(), petCounter.count());

        // The advanced pat counter is stored even when the roll allows the pat, so the next pat
        // inside the window gets a higher chance.
        InteractionBoundaryState countedState = petCounter.apply(timedState);
        // The percent is passed as a fraction, for example 40 becomes 0.4; a roll that does not
        // reject returns an allowed decision with no mood change.
        if (!random.chance(rejectionPercent / 100.0D)) {
            return new BoundaryDecision(countedState, false, rejectionPercent, 0, false);
        }

        // Example: rejections at ticks 100, 5000 and 16000 give counts 1, 2 and 3 with window ends
        // 12100, 17000 and 28000, so the third starts a retaliation until 18400.
        OffenseCounter offenseCounter = nextOffenseCounter(countedState, nowTick);
        // Retaliation starts only when it is not already active, so later rejections keep counting
        // offenses but never push back the existing timeout.
        boolean retaliationStarted = offenseCounter.count() >= RETALIATION_TRIGGER_COUNT
                && !countedState.retaliationActive();
        boolean retaliationActive = retaliationStarted || countedState.retaliationActive();
        InteractionBoundaryState rejectedState = new InteractionBoundaryState(
                countedState.petWindowUntilTick(),
                countedState.petCount(),
                offenseCounter.windowUntilTick(),
                offenseCounter.count(),
                retaliationActive,
                retaliationStarted
                        ? nowTick + RETALIATION_TIMEOUT_TICKS
                        : countedState.retaliationUntilTick()
        );
        // Every rejection carries a mood delta of -1.
        return new BoundaryDecision(rejectedState, true, rejectionPercent, -1, retaliationStarted);
    }

    public SorryResult acceptSorry(InteractionBoundaryState state, String message, long nowTick) {
        Objects.requireNonNull(state, "state");
        InteractionBoundaryState timedState = expireRetaliation(state, nowTick);
        // Only an active retaliation can be ended, and only by a message that equals "sorry" after
        // trimming and lowercasing, so " Sorry " passes; acceptance resets every counter to the
        // calm state, pat counters included.
        boolean accepted = timedState.retaliationActive()
                && message != null
                && message.trim().toLowerCase(Locale.ROOT).equals("sorry");
        return accepted
                ? new SorryResult(InteractionBoundaryState.calm(), true)
                : new SorryResult(timedState, false);
    }

    /**
     * Retaliation ends once nowTick reaches retaliationUntilTick; ending it zeroes the offense
     * counters and the expiry tick but keeps the pat window and count.
     */
    public InteractionBoundaryState expireRetaliation(InteractionBoundaryState state, long nowTick) {
        Objects.requireNonNull(state, "state");
        if (nowTick < 0) {
            throw new IllegalArgumentException("nowTick cannot be negative");
        }
        if (!state.retaliationActive() || nowTick < state.retaliationUntilTick()) {
            return state;
        }
        return new InteractionBoundaryState(
                state.petWindowUntilTick(),
                state.petCount(),
                0,
                0,
                false,
                0
        );
    }

    /**
     * Base chance by action and mood, for example a kiss is 85 when DEPRESSED and 60 otherwise.
     * Each pat after the first in the window adds 15, capped at 95: a third pat at base 10 gives
     * 10 + 2 × 15 = 40, and a depressed sixth pat would give 100 but is capped at 95.
     */
    private int rejectionPercent(IntimateAction action, MoodLevel mood, int petCount) {
        int base = switch (action) {
            case PET_HEAD -> mood == MoodLevel.DEPRESSED ? 25 : 10;
            case HUG -> mood == MoodLevel.DEPRESSED ? 50 : 30;
            case KISS -> mood == MoodLevel.DEPRESSED ? 85 : 60;
        };
        if (action == IntimateAction.PET_HEAD) {
            return Math.min(95, base + Math.max(0, petCount - 1) * 15);
        }
        return base;
    }

    private PetCounter nextPetCounter(InteractionBoundaryState state, long nowTick) {
        // A window that ended before nowTick restarts the count at 1, while a pat at exactly the
        // window-end tick still counts inside it; each pat moves the window end 600 ticks past
        // itself.
        int count = state.petWindowUntilTick() < nowTick ? 1 : state.petCount() + 1;
        return new PetCounter(nowTick + PET_SPAM_WINDOW_TICKS, count);
    }

    private OffenseCounter nextOffenseCounter(InteractionBoundaryState state, long nowTick) {
        // Follows the same rule as the pat counter, with a 12000-tick window.
        int count = state.offenseWindowUntilTick() < nowTick ? 1 : state.offenseCount() + 1;
        return new OffenseCounter(nowTick + OFFENSE_WINDOW_TICKS, count);
    }

    /**
     * Clears only the pat window and count, leaving offense and retaliation fields as they were.
     */
    private InteractionBoundaryState resetPetCounter(InteractionBoundaryState state) {
        return new InteractionBoundaryState(
                0,
                0,
                state.offenseWindowUntilTick(),
                state.offenseCount(),
                state.retaliationActive(),
                state.retaliationUntilTick()
        );
    }

    /**
     * A story-controlled context skips every mood and counter check in evaluate and only applies
     * retaliation expiry.
     */
    public record InteractionContext(boolean storyControlled) {
        public static InteractionContext manual() {
            return new InteractionContext(false);
        }

        public static InteractionContext story() {
            return new InteractionContext(true);
        }
    }

    /**
     * moodDelta is -1 for a rejection and 0 otherwise, and rejectionPercent must lie within 0 to
     * 100.
     */
    public record BoundaryDecision(
            InteractionBoundaryState state,
            boolean rejected,
            int rejectionPercent,
            int moodDelta,
            boolean retaliationStarted
    ) {
        public BoundaryDecision {
            Objects.requireNonNull(state, "state");
            if (rejectionPercent < 0 || rejectionPercent > 100) {
                throw new IllegalArgumentException("rejectionPercent must be between 0 and 100");
            }
        }

        /**
         * Used for the bypass paths, which report a zero chance because no roll was made.
         */
        private static BoundaryDecision allowed(InteractionBoundaryState state) {
            return new BoundaryDecision(state, false, 0, 0, false);
        }
    }

    public record SorryResult(InteractionBoundaryState state, boolean accepted) {
        public SorryResult {
            Objects.requireNonNull(state, "state");
        }
    }

    /**
     * Pairs the window end with the count so that apply writes both pat fields together and copies
     * the rest unchanged.
     */
    private record PetCounter(long windowUntilTick, int count) {
        private static PetCounter from(InteractionBoundaryState state) {
            return new PetCounter(state.petWindowUntilTick(), state.petCount());
        }

        private InteractionBoundaryState apply(InteractionBoundaryState state) {
            return new InteractionBoundaryState(
                    windowUntilTick,
                    count,
                    state.offenseWindowUntilTick(),
                    state.offenseCount(),
                    state.retaliationActive(),
                    state.retaliationUntilTick()
            );
        }
    }

    private record OffenseCounter(long windowUntilTick, int count) {
    }
}
