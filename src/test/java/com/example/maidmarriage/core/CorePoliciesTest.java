/*
 * Unit tests for the pure domain policies: relationship stages, daily mood, daily interactions
 * with the morning kiss, work fatigue and boundaries on intimate actions. Each policy receives
 * immutable state, a constant random source and, where needed, a fake clock, and it returns new
 * state or a result record, so no game server is involved. LOW and HIGH fix the roll near either
 * end of its range, which makes every random branch repeatable.
 */
package com.example.maidmarriage.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.maidmarriage.core.fatigue.WorkFatiguePolicy;
import com.example.maidmarriage.core.fatigue.WorkFatigueState;
import com.example.maidmarriage.core.fatigue.WorkStatus;
import com.example.maidmarriage.core.interaction.DailyInteractionPolicy;
import com.example.maidmarriage.core.interaction.DailyInteractionPolicy.MorningKissOutcome;
import com.example.maidmarriage.core.interaction.DailyInteractionState;
import com.example.maidmarriage.core.interaction.InteractionBoundaryPolicy;
import com.example.maidmarriage.core.interaction.InteractionBoundaryPolicy.BoundaryDecision;
import com.example.maidmarriage.core.interaction.InteractionBoundaryPolicy.InteractionContext;
import com.example.maidmarriage.core.interaction.InteractionBoundaryState;
import com.example.maidmarriage.core.interaction.IntimateAction;
import com.example.maidmarriage.core.mood.DailyMoodPolicy;
import com.example.maidmarriage.core.mood.MoodLevel;
import com.example.maidmarriage.core.mood.MoodState;
import com.example.maidmarriage.core.random.RandomSource;
import com.example.maidmarriage.core.relationship.RelationshipPolicy;
import com.example.maidmarriage.core.relationship.RelationshipPolicy.RelationshipEligibility;
import com.example.maidmarriage.core.relationship.RelationshipStage;
import com.example.maidmarriage.core.relationship.RelationshipState;
import com.example.maidmarriage.core.relationship.RelationshipThresholds;
import com.example.maidmarriage.core.time.DomainClock;

import org.junit.jupiter.api.Test;

class CorePoliciesTest {
    /**
     * Constant random sources, so a given call always takes the same branch.
     */
    private static final RandomSource LOW = () -> 0.0D;
    private static final RandomSource HIGH = () -> 0.99D;

    /**
     * Fake clock with 24,000-tick days; for example, clock(2, 1000) reports game tick 49,000, day
     * 2 and time of day 1000.
     */
    private static DomainClock clock(long day, long dayTime) {
        return new DomainClock() {
            @Override public long gameTick() { return day * 24_000L + dayTime; }
            @Override public long dayIndex() { return day; }
            @Override public long dayTime() { return dayTime; }
        };
    }

    /**
     * Builds a mood with an exact value by adding the distance from DEFAULT_VALUE to the initial
     * state; mood(15) adds 15 minus DEFAULT_VALUE.
     */
    private static MoodState mood(int value) {
        return MoodState.initial().add(value - MoodState.DEFAULT_VALUE);
    }

    @Test
    void relationshipStagesFollowThresholdsConfessionAndMarriage() {
        RelationshipPolicy policy = new RelationshipPolicy(RelationshipThresholds.DEFAULT);
        // With the default thresholds, WARM starts at 32 and CLOSE at 64, and favorability alone
        // never goes past CLOSE, even at 300. The confessed and married flags override
        // favorability to give DATING and MARRIED, even at 0.
        assertEquals(RelationshipStage.INITIAL, policy.stageOf(new RelationshipState(31, false, false)));
        assertEquals(RelationshipStage.WARM, policy.stageOf(new RelationshipState(32, false, false)));
        assertEquals(RelationshipStage.CLOSE, policy.stageOf(new RelationshipState(64, false, false)));
        assertEquals(RelationshipStage.CLOSE, policy.stageOf(new RelationshipState(300, false, false)));
        assertEquals(RelationshipStage.DATING, policy.stageOf(new RelationshipState(0, true, false)));
        assertEquals(RelationshipStage.MARRIED, policy.stageOf(new RelationshipState(0, true, true)));

        // The first eligibility flag blocks confessing and the second blocks proposing, even when
        // favorability is high enough.
        RelationshipEligibility free = new RelationshipEligibility(false, false);
        // Confessing needs 128 favorability, and proposing at 192 also needs the confessed flag.
        assertFalse(policy.canConfess(new RelationshipState(127, false, false), free));
        assertTrue(policy.canConfess(new RelationshipState(128, false, false), free));
        assertFalse(policy.canConfess(new RelationshipState(128, false, false), new RelationshipEligibility(true, false)));
        assertFalse(policy.canPropose(new RelationshipState(192, false, false), free));
        assertTrue(policy.canPropose(new RelationshipState(192, true, false), free));
        assertFalse(policy.canPropose(new RelationshipState(192, true, false), new RelationshipEligibility(false, true)));
        // Favorability is capped at 384.
        assertEquals(384, policy.clampFavorability(999));
    }

    @Test
    void dailyMoodRollsOncePerDayWithLongingPenalty() {
        DailyMoodPolicy policy = new DailyMoodPolicy();
        // Day 4 with the HIGH roll gives LOVE. A second call on the same day returns the very same
        // object whatever the roll, and a new day rolls again, so day 5 with LOW gives DEPRESSED.
        MoodState rolled = policy.ensureDailyMood(MoodState.initial(), 4, false, HIGH);
        assertEquals(MoodLevel.LOVE, rolled.level());
        assertSame(rolled, policy.ensureDailyMood(rolled, 4, false, LOW));
        assertEquals(MoodLevel.DEPRESSED, policy.ensureDailyMood(rolled, 5, false, LOW).level());

        // The last meaningful interaction is on day 0, and the boolean flag turns on a longing
        // penalty that grows with the gap. With HIGH the mood is 25 on day 2, 20 on day 3 and 15
        // on day 9, but 25 on day 9 without the flag; a 0.2 roll on day 9 gives 10.
        MoodState absent = MoodState.initial().markMeaningfulInteraction(0);
        assertEquals(25, policy.ensureDailyMood(absent, 2, true, HIGH).value());
        assertEquals(20, policy.ensureDailyMood(absent, 3, true, HIGH).value());
        assertEquals(15, policy.ensureDailyMood(absent, 9, true, HIGH).value());
        assertEquals(25, policy.ensureDailyMood(absent, 9, false, HIGH).value());
        assertEquals(10, policy.ensureDailyMood(absent, 9, true, () -> 0.2D).value());

        // Adding past the bounds clamps to MAX_VALUE and MIN_VALUE, and the level changes from
        // GENERAL at 14 to NORMAL at 15.
        assertEquals(MoodState.MAX_VALUE, mood(24).add(10).value());
        assertEquals(MoodState.MIN_VALUE, mood(3).add(-10).value());
        assertEquals(MoodLevel.GENERAL, mood(14).level());
        assertEquals(MoodLevel.NORMAL, mood(15).level());
    }

    @Test
    void dailyInteractionGrantsMorningKissOnlyOnFirstDaytimeDatingInteraction() {
        DailyInteractionPolicy policy = new DailyInteractionPolicy();
        DailyInteractionState initial = DailyInteractionState.initial();
        // Day 2 at time 1000, DATING and the LOW roll: the first interaction of the day triggers
        // the morning kiss.
        DailyInteractionPolicy.InteractionResult kiss =
                policy.beginInteraction(initial, RelationshipStage.DATING, clock(2, 1000), LOW);
        assertTrue(kiss.firstInteractionToday());
        assertTrue(kiss.morningKissTriggered());
        // Each following outcome isolates one failed condition: a second interaction on the same
        // day, the HIGH roll (MARRIED passes the relationship check), time 13,000 counting as not
        // daytime, CLOSE being below the required stage, and a state built as (1, 2) that reports
        // ALREADY_ATTEMPTED on day 2.
        assertEquals(MorningKissOutcome.ALREADY_INTERACTED_TODAY,
                policy.beginInteraction(kiss.state(), RelationshipStage.DATING, clock(2, 2000), LOW).morningKissOutcome());
        assertEquals(MorningKissOutcome.ROLL_FAILED,
                policy.beginInteraction(initial, RelationshipStage.MARRIED, clock(2, 1000), HIGH).morningKissOutcome());
        assertEquals(MorningKissOutcome.NOT_DAYTIME,
                policy.beginInteraction(initial, RelationshipStage.DATING, clock(2, 13_000), LOW).morningKissOutcome());
        assertEquals(MorningKissOutcome.RELATIONSHIP_TOO_LOW,
                policy.beginInteraction(initial, RelationshipStage.CLOSE, clock(2, 1000), LOW).morningKissOutcome());
        assertEquals(MorningKissOutcome.ALREADY_ATTEMPTED, policy.beginInteraction(
                new DailyInteractionState(1, 2), RelationshipStage.DATING, clock(2, 1000), LOW).morningKissOutcome());
    }

    @Test
    void workFatigueCostsMoodWhileWorkingAndRestRecoversIt() {
        WorkFatiguePolicy policy = new WorkFatiguePolicy();
        // Working 6,000 ticks at mood 15 costs 1 mood and leaves the state at (0, 1, 0), while
        // 18,000 ticks costs 6, so the cost grows faster than the time worked.
        WorkFatiguePolicy.WorkFatigueResult worked =
                policy.advance(WorkFatigueState.rested(), mood(15), WorkStatus.WORKING, 6_000, true);
        assertEquals(-1, worked.moodDelta());
        assertEquals(new WorkFatigueState(0, 1, 0), worked.state());
        WorkFatiguePolicy.WorkFatigueResult longShift =
                policy.advance(WorkFatigueState.rested(), mood(15), WorkStatus.WORKING, 18_000, true);
        assertEquals(-6, longShift.moodDelta());

        // Resting 12,000 ticks from (3,000, 2, 0) at mood 10 gives +1 and resets the state to
        // zero. Resting from rested at mood 20 gives 0, and with the last argument false even a
        // 60,000-tick shift costs nothing.
        WorkFatiguePolicy.WorkFatigueResult rested =
                policy.advance(new WorkFatigueState(3_000, 2, 0), mood(10), WorkStatus.RESTING, 12_000, true);
        assertEquals(1, rested.moodDelta());
        assertEquals(new WorkFatigueState(0, 0, 0), rested.state());
        assertEquals(0, policy.advance(WorkFatigueState.rested(), mood(20), WorkStatus.RESTING, 12_000, true).moodDelta());
        assertEquals(0, policy.advance(new WorkFatigueState(5_000, 4, 0), mood(15), WorkStatus.WORKING, 60_000, false)
                .moodDelta());
    }

    @Test
    void boundariesRejectByMoodEscalateToRetaliationAndAcceptSorry() {
        InteractionBoundaryPolicy policy = new InteractionBoundaryPolicy();
        InteractionBoundaryState calm = InteractionBoundaryState.calm();
        // At mood 15 a manual kiss passes with the LOW roll, and a story hug at mood 5 passes with
        // the LOW roll that rejects the same manual hug below. Child-loss grief gets a head pat
        // rejected even at mood 25 with the HIGH roll.
        assertFalse(policy.evaluate(calm, IntimateAction.KISS, mood(15), InteractionContext.manual(), 10, LOW).rejected());
        assertFalse(policy.evaluate(calm, IntimateAction.HUG, mood(5), InteractionContext.story(), 10, LOW).rejected());
        assertTrue(policy.evaluate(calm, IntimateAction.PET_HEAD, mood(25).withChildLossGrief(true),
                InteractionContext.manual(), 10, HIGH).rejected());

        // A manual hug at mood 5 has a 50 percent rejection chance; the 0.6 roll spares it, while
        // the 0.0 roll in the loop rejects it.
        BoundaryDecision spared = policy.evaluate(calm, IntimateAction.HUG, mood(5), InteractionContext.manual(), 10, () -> 0.6D);
        assertFalse(spared.rejected());
        assertEquals(50, spared.rejectionPercent());

        InteractionBoundaryState state = calm;
        BoundaryDecision decision = null;
        // Three rejected hugs on ticks 100, 101 and 102 each cost 1 mood. The third starts
        // retaliation, which lasts until 102 plus RETALIATION_TIMEOUT_TICKS.
        for (int offense = 0; offense < 3; offense++) {
            decision = policy.evaluate(state, IntimateAction.HUG, mood(5), InteractionContext.manual(), 100 + offense, LOW);
            assertTrue(decision.rejected());
            assertEquals(-1, decision.moodDelta());
            state = decision.state();
        }
        assertTrue(decision.retaliationStarted());
        assertEquals(102 + InteractionBoundaryPolicy.RETALIATION_TIMEOUT_TICKS, state.retaliationUntilTick());
        // The padded, capitalised " Sorry " is accepted while "no" is not, and retaliation is no
        // longer active once the timeout tick is reached.
        assertFalse(policy.acceptSorry(state, "no", 200).accepted());
        assertTrue(policy.acceptSorry(state, " Sorry ", 200).accepted());
        assertFalse(policy.expireRetaliation(state, 102 + InteractionBoundaryPolicy.RETALIATION_TIMEOUT_TICKS)
                .retaliationActive());

        // After one head pat at tick 10, a second pat at tick 20 at mood 10 has a 25 percent
        // rejection chance.
        InteractionBoundaryState petted = policy.evaluate(calm, IntimateAction.PET_HEAD, mood(10),
                InteractionContext.manual(), 10, HIGH).state();
        assertEquals(25, policy.evaluate(petted, IntimateAction.PET_HEAD, mood(10),
                InteractionContext.manual(), 20, HIGH).rejectionPercent());
    }
}
