/*
 * Exercises maid state driven through console commands. It covers mood drift from working and
 * sitting, the daily mood roll and its bounds, and the relationship stage derived from
 * favorability and stored data. Commands such as maidstate and tick change the world, and the
 * managers are then read back directly on the maid entity.
 */
package com.example.maidmarriage.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.example.maidmarriage.ConsoleFixture;
import com.example.maidmarriage.config.ModConfigs;
import com.example.maidmarriage.data.MarriageData;
import com.example.maidmarriage.data.ModTaskData;
import com.example.maidmarriage.data.RelationshipProgressData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import hostconsole.HostConsole;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class MaidStateTest {
    @Test
    void workingCostsMoodRestingRecoversItAndTheSettingTurnsItOff() {
        // Mood starts at 15, and 6000 ticks of work lower it to 14.
        HostConsole console = ConsoleFixture.start("join alice", "maid Momo alice", "maidstate Momo mood 15",
                "maidstate Momo work true", "tick 6000");
        EntityMaid momo = console.maid("Momo");
        assertEquals(14, MaidMoodManager.value(momo));
        // 12000 ticks of sitting bring it back up to 15.
        ConsoleFixture.run(console, "maidstate Momo sit true", "tick 12000");
        assertEquals(15, MaidMoodManager.value(momo));
        try {
            ModConfigs.setWorkFatigueEnabled(false);
            // With fatigue off, 6000 more ticks of standing work leave mood at 15.
            ConsoleFixture.run(console, "maidstate Momo sit false", "tick 6000");
            assertEquals(15, MaidMoodManager.value(momo));
        } finally {
            // Fatigue is switched back on even if an assertion fails, so other tests run with it
            // enabled.
            ModConfigs.setWorkFatigueEnabled(true);
        }
        console.stop();
    }

    @Test
    void moodIsRolledOncePerDayAndStaysInBounds() {
        // The seed property is set only while the console starts and is cleared right after, so
        // later starts are unaffected.
        System.setProperty("maidmarriage.seed", "7777");
        HostConsole console = ConsoleFixture.start("join alice", "maid Momo alice", "maidstate Momo mood 15");
        System.clearProperty("maidmarriage.seed");
        EntityMaid momo = console.maid("Momo");
        List<Integer> rolls = new ArrayList<>();
        for (int day = 1; day <= 8; day++) {
            // Each pass jumps to tick 1000 of a new day, for example 25000 on day 1 and 49000 on
            // day 2.
            ConsoleFixture.run(console, "time " + (day * 24_000 + 1_000));
            MaidMoodManager.ensureDailyMood(momo);
            int rolled = MaidMoodManager.value(momo);
            // A second call on the same day leaves the rolled value unchanged.
            MaidMoodManager.ensureDailyMood(momo);
            assertEquals(rolled, MaidMoodManager.value(momo));
            rolls.add(rolled);
        }
        // The eight rolls must differ at least once.
        assertNotEquals(1, rolls.stream().distinct().count(), rolls.toString());
        MaidMoodManager.addMood(momo, 100);
        // Mood is clamped to the range 0 to 25, and 0 counts as DEPRESSED.
        assertEquals(25, MaidMoodManager.value(momo));
        MaidMoodManager.addMood(momo, -100);
        assertEquals(0, MaidMoodManager.value(momo));
        assertEquals(com.example.maidmarriage.data.MaidMoodData.MoodState.DEPRESSED, MaidMoodManager.state(momo));
        console.stop();
    }

    @Test
    void relationshipStageFollowsFavorabilityConfessionAndMarriage() {
        HostConsole console = ConsoleFixture.start("join alice", "maid Momo alice");
        EntityMaid momo = console.maid("Momo");
        // Favor 31 is still INITIAL, 32 reaches WARM, and 64 and above stay CLOSE up to 192.
        int[] favor = {31, 32, 64, 128, 192};
        RelationStage[] stages = {RelationStage.INITIAL, RelationStage.WARM, RelationStage.CLOSE, RelationStage.CLOSE,
                RelationStage.CLOSE};
        for (int index = 0; index < favor.length; index++) {
            ConsoleFixture.run(console, "maidstate Momo favor " + favor[index]);
            assertEquals(stages[index], MaidRelationshipManager.resolveStage(momo));
        }
        // Relationship progress set to true takes the stage past favorability to DATING.
        momo.setAndSyncData(ModTaskData.RELATIONSHIP_PROGRESS_DATA, new RelationshipProgressData(true));
        assertEquals(RelationStage.DATING, MaidRelationshipManager.resolveStage(momo));
        // Marriage data naming alice's UUID outranks dating.
        momo.setAndSyncData(ModTaskData.MARRIAGE_DATA,
                new MarriageData(true, Optional.of(console.player("alice").m_20148_()), 10L));
        assertEquals(RelationStage.MARRIAGE, MaidRelationshipManager.resolveStage(momo));
        assertEquals(true, MaidRelationshipManager.hasAnyMaidSpouse(console.player("alice")));

        ConsoleFixture.run(console, "restart");
        // After the restart the maid is looked up again by name, and she still resolves to
        // MARRIAGE.
        assertEquals(RelationStage.MARRIAGE, MaidRelationshipManager.resolveStage(console.maid("Momo")));
        console.stop();
    }
}
