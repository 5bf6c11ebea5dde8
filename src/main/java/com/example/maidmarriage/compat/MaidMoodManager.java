/*
 * Reads and changes a maid's mood and favorability through ForgeMaidFacade. Each mood change loads
 * the current MaidMoodData, converts it to the core model, applies one core operation and hands
 * the old and new records to store. store writes only when something changed, and publishes a
 * MoodChangedEvent only when the mood value moved. Favorability changes compare the relationship
 * stage before and after and report a move through publishStageChange. clock and random adapt the
 * maid's world time and random source to the core interfaces that DailyMoodPolicy needs.
 */
package com.example.maidmarriage.compat;

import com.example.maidmarriage.api.event.MoodChangedEvent;
import com.example.maidmarriage.api.event.RelationshipStageChangedEvent;
import com.example.maidmarriage.api.internal.DefaultHeartPactApi;
import com.example.maidmarriage.api.internal.HeartPactApiProvider;
import com.example.maidmarriage.core.mood.DailyMoodPolicy;
import com.example.maidmarriage.core.random.RandomSource;
import com.example.maidmarriage.core.time.DomainClock;
import com.example.maidmarriage.data.MaidMoodData;
import com.example.maidmarriage.platform.forge.maid.ForgeMaidFacade;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

/** A maid's daily mood, stored as {@link MaidMoodData} and changed through the rules of {@code core.mood}. */
public final class MaidMoodManager {
    /**
     * Ticks in one game day; the clock divides the facade's day time by it to get the day index
     * and the time within the day.
     */
    private static final long DAY_TICKS = 24_000L;
    private static final DailyMoodPolicy DAILY_MOOD = new DailyMoodPolicy();

    private MaidMoodManager() {
    }

    public static void ensureDailyMood(EntityMaid maid) {
        ForgeMaidFacade facade = ForgeMaidFacade.require(maid);
        MaidMoodData current = facade.moodData();
        boolean datingOrMarried = MaidRelationshipManager.coreStage(maid).isDatingOrAbove();
        // The core policy decides from today's day index, the dating-or-married flag and the
        // maid's random source; store then writes only if the result differs.
        store(facade, current, MaidMoodData.fromCore(DAILY_MOOD.ensureDailyMood(
                current.toCore(), clock(maid).dayIndex(), datingOrMarried, random(maid))));
    }

    public static MaidMoodData.MoodState state(EntityMaid maid) {
        return ForgeMaidFacade.require(maid).moodData().state();
    }

    public static int value(EntityMaid maid) {
        return ForgeMaidFacade.require(maid).moodData().moodValue();
    }

    public static boolean hasChildLossGrief(EntityMaid maid) {
        return ForgeMaidFacade.require(maid).moodData().childLossGrief();
    }

    public static void addMood(EntityMaid maid, int delta) {
        ForgeMaidFacade facade = ForgeMaidFacade.require(maid);
        MaidMoodData current = facade.moodData();
        store(facade, current, MaidMoodData.fromCore(current.toCore().add(delta)));
    }

    /** Records today as the day of the last meaningful interaction, which ends longing. */
    static void markInteraction(EntityMaid maid, long day) {
        ForgeMaidFacade facade = ForgeMaidFacade.require(maid);
        MaidMoodData current = facade.moodData();
        store(facade, current, MaidMoodData.fromCore(current.toCore().markMeaningfulInteraction(day)));
    }

    /** Changes favorability by delta, never raising it past cap nor below zero, and shows the change. */
    public static void applyFavorabilityDeltaWithRefresh(EntityMaid maid, int delta, int cap) {
        ForgeMaidFacade facade = ForgeMaidFacade.require(maid);
        int current = facade.favorability();
        // Positive deltas never lower favorability: with current 120, cap 100 and delta 5,
        // max(120, min(100, 125)) keeps 120. Negative deltas clamp only at zero: current 10 with
        // delta -30 gives 0.
        int target = delta > 0 ? Math.max(current, Math.min(cap, current + delta)) : Math.max(0, current + delta);
        // The stage must be read before the write so publishStageChange can compare it with the
        // stage afterwards.
        RelationStage before = MaidRelationshipManager.resolveStage(maid);
        facade.sendFavorabilityEffect(facade.setFavorabilityWithRefresh(target));
        publishStageChange(maid, before);
    }

    /** Tells other mods when a change moved the maid to another relationship stage. */
    static void publishStageChange(EntityMaid maid, RelationStage before) {
        RelationStage after = MaidRelationshipManager.resolveStage(maid);
        // No event is sent when m_21805_ is null, since the event carries that value as its first
        // field.
        if (after != before && maid.m_21805_() != null) {
            HeartPactApiProvider.publish(now -> new RelationshipStageChangedEvent(maid.m_21805_(), maid.m_20148_(),
                    DefaultHeartPactApi.toApiStage(before), DefaultHeartPactApi.toApiStage(after), now));
        }
    }

    /**
     * The returned DomainClock reads the facade on every call, so each method gives the world's
     * time at that moment rather than at creation.
     */
    static DomainClock clock(EntityMaid maid) {
        ForgeMaidFacade facade = ForgeMaidFacade.require(maid);
        return new DomainClock() {
            @Override
            public long gameTick() {
                return facade.gameTime();
            }

            @Override
            public long dayIndex() {
                // floorDiv and floorMod keep negative day times consistent: -1 gives day -1 at
                // time 23999 rather than day 0 at time -1.
                return Math.floorDiv(facade.dayTime(), DAY_TICKS);
            }

            @Override
            public long dayTime() {
                return Math.floorMod(facade.dayTime(), DAY_TICKS);
            }
        };
    }

    static RandomSource random(EntityMaid maid) {
        // Each draw comes from the maid's own m_217043_ source at the moment of the call.
        return () -> maid.m_217043_().m_188500_();
    }

    private static void store(ForgeMaidFacade facade, MaidMoodData current, MaidMoodData updated) {
        // An unchanged record is neither written nor announced.
        if (updated.equals(current)) {
            return;
        }
        facade.setMoodData(updated);
        // A change that touches only other fields, such as the interaction day or the grief flag,
        // is stored without a MoodChangedEvent.
        if (updated.moodValue() != current.moodValue()) {
            HeartPactApiProvider.publish(now -> new MoodChangedEvent(facade.id(),
                    DefaultHeartPactApi.toApiMood(current.state()), DefaultHeartPactApi.toApiMood(updated.state()),
                    current.moodValue(), updated.moodValue(), now));
        }
    }
}
