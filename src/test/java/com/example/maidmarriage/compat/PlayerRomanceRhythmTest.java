/*
 * Covers the night-time rhythm match between married players and what follows from it. This
 * includes settlement by scores, the safety effect or milk, a timeout, conception, the birth of a
 * child, the client round itself and its input settings. A couple is set up through saved data,
 * and a match starts with a sneaking interaction at night. Each side then submits a score, either
 * with the send command or through the client screen. Outcomes are read from the chat, network and
 * event lines the console returns, and from PlayerFamilySavedData.
 */
package com.example.maidmarriage.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.maidmarriage.ConsoleFixture;
import com.example.maidmarriage.config.ModConfigs;
import com.example.maidmarriage.data.ChildLineageData;
import com.example.maidmarriage.data.ModTaskData;
import com.example.maidmarriage.data.PlayerFamilySavedData;
import com.example.maidmarriage.entity.MaidChildEntity;
import com.github.tartaricacid.touhoulittlemaid.init.InitItems;

import hostconsole.HostConsole;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class PlayerRomanceRhythmTest {
    /**
     * Captures the match id from the start payload sent to alice. The id is lower-case hex with
     * dashes.
     */
    private static final Pattern MATCH_ID = Pattern.compile("\\[net -> alice] StartPlayerRomanceRhythmPayload\\{matchId=([0-9a-f-]+)");

    /**
     * Starts with a fixed seed and with alice owning the maid Momo. alice and bob are married
     * directly in the saved data, skipping the vow flow, and the seed is cleared even if the start
     * throws.
     */
    static HostConsole marriedCouple() {
        System.setProperty("maidmarriage.seed", "7777");
        try {
            HostConsole console = ConsoleFixture.start("join alice", "join bob", "maid Momo alice");
            PlayerFamilySavedData.get(console.server().m_129783_())
                    .marry(console.player("alice").m_20148_(), console.player("bob").m_20148_());
            return console;
        } finally {
            System.clearProperty("maidmarriage.seed");
        }
    }

    /** Starts a match at night and returns its id. */
    static String startMatch(HostConsole console) {
        List<String> lines = ConsoleFixture.run(console, "time night", "interact alice bob sneak");
        // bob must also receive the start payload, while the id is taken from alice's line.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[net -> bob] StartPlayerRomanceRhythmPayload")));
        Matcher matcher = lines.stream().map(MATCH_ID::matcher).filter(Matcher::find).findFirst().orElseThrow();
        return matcher.group(1);
    }

    /**
     * Waits 160 ticks after the start. Then alice and bob submit their scores, in that order, and
     * the settlement lines are returned.
     */
    static List<String> play(HostConsole console, String aliceScore, String bobScore) {
        String match = startMatch(console);
        return ConsoleFixture.run(console, "tick 160", "send alice rhythm " + match + " " + aliceScore,
                "send bob rhythm " + match + " " + bobScore);
    }

    @Test
    void matchesSettleByScoresSafetyAndTimeout() {
        HostConsole console = marriedCouple();
        // By day the same interaction is refused.
        assertTrue(ConsoleFixture.run(console, "time day", "interact alice bob sneak")
                .contains("[chat alice] This can only happen at night."));
        // Equal scores end the night with nothing happening.
        assertTrue(play(console, "0.5", "0.5").contains("[chat bob] Perfectly in step - nothing more happens tonight."));
        // With the safety effect on bob, an uneven result is reported as careful.
        ConsoleFixture.run(console, "effect bob maidmarriage:safety 6000");
        assertTrue(play(console, "1", "0.2").contains("[chat alice] You were careful tonight."));
        // After bob uses the special milk bucket, the night passes quietly.
        ConsoleFixture.run(console, "give bob maidmarriage:special_milk_bucket", "use bob");
        assertTrue(play(console, "0", "0.01").contains("[chat alice] The night passes quietly."));

        String match = startMatch(console);
        ConsoleFixture.run(console, "tick 160", "send alice rhythm " + match + " 1");
        // Only alice has submitted. 1040 more ticks, 1200 after the start, settle the match by
        // timeout, and with this seed it ends in conception.
        List<String> timeout = ConsoleFixture.run(console, "tick 1040");
        assertTrue(timeout.contains("[chat bob] You are expecting a child with alice!"), timeout.toString());
        // The pregnancy is recorded under bob's UUID.
        assertTrue(PlayerFamilySavedData.get(console.server().m_129783_())
                .getPregnancy(console.player("bob").m_20148_()).isPresent());
        console.stop();
    }

    @Test
    void conceptionLeadsToWarningAndBirthOfAChildForBothParents() {
        HostConsole console = marriedCouple();
        try {
            // With a two-day term, the first day brings the warning and the second brings the
            // birth.
            ModConfigs.setPregnancyBirthDays(2);
            List<String> settled = play(console, "0.3", "1");
            assertTrue(settled.contains("[chat alice] You are expecting a child with bob!"), settled.toString());
            // While a pregnancy is pending, a new match is refused.
            assertTrue(ConsoleFixture.run(console, "interact alice bob sneak")
                    .contains("[chat alice] One of you is already expecting a child."));

            assertTrue(ConsoleFixture.run(console, "tick 24000")
                    .contains("[chat alice] Your child with bob will be born tomorrow."));
            // bob is offline at the birth, so his announcement waits until he joins again.
            ConsoleFixture.run(console, "leave bob");
            List<String> birth = ConsoleFixture.run(console, "tick 24000");
            assertTrue(birth.contains("[chat alice] Your child with bob has been born!"), birth.toString());
            assertTrue(birth.contains("[advancement] alice earned maidmarriage:childbirth"));
            assertTrue(ConsoleFixture.run(console, "join bob").contains("[chat bob] Your child with alice has been born!"));

            UUID alice = console.player("alice").m_20148_();
            UUID bob = console.player("bob").m_20148_();
            // The child is the first MaidChildEntity in the server level's list of entities.
            MaidChildEntity child = console.server().m_129783_().entities().stream()
                    .filter(MaidChildEntity.class::isInstance).map(MaidChildEntity.class::cast).findFirst().orElseThrow();
            // The child's m_21805_ is alice's UUID.
            assertEquals(alice, child.m_21805_());
            ChildLineageData lineage = child.getData(ModTaskData.CHILD_LINEAGE_DATA);
            // The lineage holds alice and bob as parents and alice's maid Momo as grandparent.
            assertEquals(List.of(Optional.of(alice), Optional.of(bob), Optional.of(console.maid("Momo").m_20148_())),
                    List.of(lineage.parentA(), lineage.parentB(), lineage.grandParent()));
            // A newborn is an infant with an empty smart slab in slot 0 of its inventory.
            assertTrue(child.getAvailableInv(false).getStackInSlot(0).is(InitItems.SMART_SLAB_EMPTY.get()));
            assertEquals(MaidChildEntity.GrowthStage.INFANT, MaidChildEntity.resolveGrowthStage(child));
        } finally {
            // The term goes back to 3 days even if an assertion fails.
            ModConfigs.setPregnancyBirthDays(3);
        }
        console.stop();
    }

    @Test
    void theClientPlaysTheRoundWithTheHitKeyAndSubmitsTheShareOfBeatsHitAtItsEnd() {
        HostConsole console = marriedCouple();
        String match = startMatch(console);
        // Beat 1 hit, beat 2 hit twice (counts once), then a press between beats (a miss).
        List<String> round = ConsoleFixture.run(console, "tick 10", "key SPACE", "tick 8", "key SPACE", "key SPACE",
                "tick 3", "key SPACE", "screen");
        // The screen names bob as the partner and counts 2 of the round's 24 beats.
        assertTrue(round.containsAll(List.of("[screen] A romantic night with bob",
                "  Beats hit: 2 / 24")), round.toString());
        List<String> end = ConsoleFixture.run(console, "tick 240");
        // At the round's end the client submits 2 / 24 as a float, 0.083333336.
        assertTrue(end.contains("[net alice -> server] SubmitPlayerRomanceRhythmPayload{matchId=" + match
                + ", score=0.083333336}"), end.toString());
        // The screen is closed once the score has been sent.
        assertTrue(ConsoleFixture.run(console, "screen").contains("[screen] none"));
        ConsoleFixture.run(console, "send bob rhythm " + match + " 1");
        // bob's score completes the match, so alice is no longer in an active one.
        assertTrue(!PlayerRomanceRhythmManager.isPlayerMatchActive(console.player("alice").m_20148_()));
        console.stop();
    }

    @Test
    void escapeAndAlwaysSkipSubmitZeroAndTheHitKeySettingChoosesTheInput() {
        HostConsole console = marriedCouple();
        String zero = ", score=0.0}";
        try {
            String match = startMatch(console);
            // Pressing escape submits a score of 0.0 at once.
            assertTrue(ConsoleFixture.run(console, "key ESCAPE").contains(
                    "[net alice -> server] SubmitPlayerRomanceRhythmPayload{matchId=" + match + zero));
            // bob also sending 0 gives equal scores, and so the in-step result.
            assertTrue(ConsoleFixture.run(console, "tick 160", "send bob rhythm " + match + " 0")
                    .contains("[chat alice] Perfectly in step - nothing more happens tonight."));

            ModConfigs.setRhythmAlwaysSkip(true);
            // With always-skip on, the interaction sends a 0.0 score from alice's client and no
            // screen opens.
            List<String> skipped = ConsoleFixture.run(console, "interact alice bob sneak", "screen");
            assertTrue(skipped.stream().anyMatch(line -> line.startsWith("[net alice -> server]") && line.endsWith(zero))
                    && skipped.contains("[screen] none"), skipped.toString());
            ConsoleFixture.run(console, "leave bob", "join bob");

            ModConfigs.setRhythmAlwaysSkip(false);
            ModConfigs.setRhythmHitKey(ModConfigs.RhythmHitKey.LEFT_MOUSE);
            startMatch(console);
            // With left mouse as the hit key, a space press counts nothing and a click counts one
            // beat.
            List<String> clicked = ConsoleFixture.run(console, "tick 10", "key SPACE", "screen", "key LEFT_MOUSE", "screen");
            assertTrue(clicked.containsAll(List.of("  Beats hit: 0 / 24", "  Beats hit: 1 / 24")), clicked.toString());
        } finally {
            // Both settings are reset to false and SPACE even when an assertion fails.
            ModConfigs.setRhythmAlwaysSkip(false);
            ModConfigs.setRhythmHitKey(ModConfigs.RhythmHitKey.SPACE);
        }
        console.stop();
    }

    @Test
    void twinsAreAnnouncedAsMembersOfOneFamily() {
        HostConsole console = marriedCouple();
        try {
            ModConfigs.setPregnancyBirthDays(1);
            // The pregnancy is set up directly with conceive. With a one-day term, 24020 ticks
            // cover the birth.
            PlayerFamilySavedData.get(console.server().m_129783_()).conceive(console.player("alice").m_20148_(),
                    console.player("bob").m_20148_(), 0L, true);
            // Each ADDED family event is cut down to its familyId part, the text between
            // "familyId=" and ", memberId=".
            List<String> families = ConsoleFixture.run(console, "tick 24020").stream()
                    .filter(line -> line.startsWith("[event] FamilyChangedEvent") && line.contains("change=ADDED"))
                    .map(line -> line.substring(line.indexOf("familyId="), line.indexOf(", memberId="))).toList();
            assertEquals(2, families.size(), families.toString());
            // Two members are added, and both carry the same family id.
            assertEquals(families.get(0), families.get(1));
        } finally {
            ModConfigs.setPregnancyBirthDays(3);
        }
        console.stop();
    }
}
