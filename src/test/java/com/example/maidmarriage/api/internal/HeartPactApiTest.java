/*
 * Drives the public HeartPact API end to end through the host console: capability queries,
 * relationships and moods, interactions, story sessions with marriage and extensions, families,
 * and the one-time import of old maid data. Each test boots a world where two players own one maid
 * each, so the other player's maid serves for ownership checks. ConsoleFixture.run returns each
 * command echoed as "> command" followed by what it printed, so the output of a single command
 * starts at get(1) and the outcome of a batch is read with last(). Settings changed on ModConfigs
 * are put back in finally because the mod stays booted for the whole JVM.
 */
package com.example.maidmarriage.api.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.maidmarriage.ConsoleFixture;
import com.example.maidmarriage.api.family.FamilyRole;
import com.example.maidmarriage.api.family.FamilySnapshot;
import com.example.maidmarriage.config.ModConfigs;
import com.example.maidmarriage.data.ModTaskData;
import com.example.maidmarriage.data.RelationshipProgressData;
import com.example.maidmarriage.data.model.HeartPactSaveData;
import com.example.maidmarriage.entity.MaidChildEntity;
import com.example.maidmarriage.init.ModEntities;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import hostconsole.HostConsole;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class HeartPactApiTest {
    /**
     * The final printed line; a run's output is never empty, since every command is at least
     * echoed.
     */
    private static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    private static boolean has(List<String> lines, String prefix) {
        return lines.stream().anyMatch(line -> line.startsWith(prefix));
    }

    /**
     * alice owns Momo and bob owns Kuro; the extra commands run after that setup and their output
     * is dropped.
     */
    private static HostConsole aliceWithMomo(String... more) {
        HostConsole console = ConsoleFixture.start("join alice", "join bob", "maid Momo alice", "maid Kuro bob");
        ConsoleFixture.run(console, more);
        return console;
    }

    @Test
    void capabilitiesAreListedAndVersionsCompared() {
        HostConsole console = aliceWithMomo();
        assertTrue(has(ConsoleFixture.run(console, "api capabilities"), "[api] {"));
        // A supports query answers true for moods at 1.0.0 but false at 2.0.0, and false for
        // save_data_v3 at 3.1.0.
        assertEquals(List.of("> api supports maidmarriage:moods 1.0.0", "[api] true",
                "> api supports maidmarriage:moods 2.0.0", "[api] false",
                "> api supports maidmarriage:save_data_v3 3.1.0", "[api] false"),
                ConsoleFixture.run(console, "api supports maidmarriage:moods 1.0.0",
                        "api supports maidmarriage:moods 2.0.0", "api supports maidmarriage:save_data_v3 3.1.0"));
        console.stop();
    }

    @Test
    void relationshipsAndMoodsOfOnesOwnMaid() {
        HostConsole console = aliceWithMomo();
        // A gain of 140 prints a stage-change event, and the relationship then counts as having
        // reached CLOSE_FRIEND.
        List<String> adjusted = ConsoleFixture.run(console, "api relationship adjust alice Momo 140");
        assertTrue(has(adjusted, "[event] RelationshipStageChangedEvent"), adjusted.toString());
        assertTrue(has(ConsoleFixture.run(console, "api relationship find alice Momo"),
                "[api] Optional[RelationshipSnapshot[playerId=" + console.player("alice").m_20148_()));
        assertEquals("[api] true", ConsoleFixture.run(console, "api relationship reached alice Momo CLOSE_FRIEND").get(1));
        // Score trace: a fresh maid starts at 15 (the previousScore in the story-session test), so
        // -3 gives 12, which reads as SAD; the fatigue of 2 is reported with it.
        assertTrue(has(ConsoleFixture.run(console, "api mood adjust Momo -3"), "[event] MoodChangedEvent"));
        List<String> mood = ConsoleFixture.run(console, "api mood fatigue Momo 2", "api mood find Momo");
        assertTrue(mood.get(mood.size() - 1).contains("mood=SAD, score=12, fatigue=2"), mood.toString());
        // Kuro belongs to bob, so for alice the find is empty and the adjust fails as
        // maid_not_found, with Kuro's UUID as the detail.
        assertEquals(List.of("> api relationship find alice Kuro", "[api] Optional.empty",
                        "> api relationship adjust alice Kuro 5",
                        "[api] OperationResult[successful=false, reason=maidmarriage:maid_not_found, detail="
                                + console.maid("Kuro").m_20148_() + "]"),
                ConsoleFixture.run(console, "api relationship find alice Kuro", "api relationship adjust alice Kuro 5"));
        console.stop();
    }

    @Test
    void storySceneTakesTheMaidFromConfessionToMarriageAtTheConfiguredGate() {
        HostConsole console = aliceWithMomo("maid Rin alice", "give alice maidmarriage:proposal_ring",
                "api relationship adjust alice Momo 160", "api relationship adjust alice Rin 200");
        // The gate is lowered to 150 so both maids clear it, Momo at 160 and Rin at 200; finally
        // restores 192.
        ModConfigs.setRequiredFavorability(150);
        try {
            // Even above the gate a direct proposal is refused: marriage has to go through a
            // story.
            assertTrue(ConsoleFixture.run(console, "api marriage propose alice Momo").get(1).contains("requires_story_flow"));
            // Each continue advances one status: just after the start Momo is still NONE, the
            // first continue makes her ENGAGED, the second MARRIED with a MarriageEvent.
            ConsoleFixture.run(console, "api story start maidmarriage:test_wedding alice Momo");
            assertTrue(ConsoleFixture.run(console, "api marriage find alice Momo").get(1).contains("status=NONE"));
            ConsoleFixture.run(console, "api story choose last continue");
            assertTrue(ConsoleFixture.run(console, "api marriage find alice Momo").get(1).contains("status=ENGAGED"));
            assertTrue(has(ConsoleFixture.run(console, "api story choose last continue"), "[event] MarriageEvent"));
            assertTrue(ConsoleFixture.run(console, "api marriage find alice Momo").get(1).contains("status=MARRIED"));

            ConsoleFixture.run(console, "give alice maidmarriage:proposal_ring");
            // With a new ring and Rin at 200, the same wedding story for a second maid ends in a
            // refusal chat line and Rin stays at NONE.
            List<String> second = ConsoleFixture.run(console, "api story start maidmarriage:test_wedding alice Rin",
                    "api story choose last continue", "api story choose last continue");
            assertTrue(second.contains("[chat alice] You cannot propose to Rin now."), second.toString());
            assertTrue(ConsoleFixture.run(console, "api marriage find alice Rin").get(1).contains("status=NONE"));
        } finally {
            ModConfigs.setRequiredFavorability(192);
        }
        console.stop();
    }

    @Test
    void interactionsAreCheckedAndReachTheirManagers() {
        // At 140 kiss is still locked, while mood 20 lets pet_head through.
        HostConsole console = aliceWithMomo("api relationship adjust alice Momo 140", "maidstate Momo mood 20");
        // Hug is refused until an interaction has been opened.
        assertTrue(ConsoleFixture.run(console, "api interaction check alice Momo maidmarriage:hug").get(1)
                .contains("interaction_required"));
        assertTrue(ConsoleFixture.run(console, "api interaction perform alice Momo maidmarriage:interaction_open")
                .contains("[chat alice] You turn to Momo."));
        assertTrue(ConsoleFixture.run(console, "api interaction perform alice Momo maidmarriage:pet_head")
                .contains("[say Momo] Ehehe... that feels nice."));
        assertTrue(ConsoleFixture.run(console, "api interaction perform alice Momo maidmarriage:hug")
                .contains("[chat alice] You hug Momo."));
        assertTrue(ConsoleFixture.run(console, "api interaction check alice Momo maidmarriage:kiss").get(1)
                .contains("relationship_too_low"));
        // Writing a RelationshipProgressData built with true into the maid's task data is what
        // turns kiss from relationship_too_low into allowed.
        console.maid("Momo").setAndSyncData(ModTaskData.RELATIONSHIP_PROGRESS_DATA, new RelationshipProgressData(true));
        assertTrue(ConsoleFixture.run(console, "api interaction perform alice Momo maidmarriage:kiss")
                .contains("[say Momo] ...Again, please."));
        assertTrue(ConsoleFixture.run(console, "api interaction perform alice Momo maidmarriage:lap_pillow")
                .contains("[chat alice] You rest your head on Momo's lap."));
        assertTrue(ConsoleFixture.run(console, "api interaction perform alice Momo maidmarriage:lap_pillow_exit")
                .contains("[chat alice] You get up from her lap."));
        assertTrue(ConsoleFixture.run(console, "api interaction perform alice Momo maidmarriage:interaction_close")
                .contains("[chat alice] You step back from Momo."));

        // Once the interaction is closed, closing it again is invalid_state.
        assertTrue(ConsoleFixture.run(console, "api interaction check alice Momo maidmarriage:interaction_close")
                .get(1).contains("invalid_state"));
        // With no open interaction pet_head is still invalid_state at mood 5; only after the maid
        // sits does the low mood show as mood_too_low.
        assertTrue(last(ConsoleFixture.run(console, "maidstate Momo mood 5",
                "api interaction check alice Momo maidmarriage:pet_head")).contains("invalid_state"));
        assertTrue(last(ConsoleFixture.run(console, "maidstate Momo sit true",
                "api interaction check alice Momo maidmarriage:pet_head")).contains("mood_too_low"));
        // Ten blocks away the interaction cannot be opened and the result is too_far.
        assertTrue(last(ConsoleFixture.run(console, "move alice 10 64 0",
                "api interaction perform alice Momo maidmarriage:interaction_open")).contains("too_far"));
        assertTrue(ConsoleFixture.run(console, "api interaction check alice Momo maidmarriage:dance").get(1)
                .contains("unknown_interaction"));
        console.stop();
    }

    @Test
    void storySessionsPlayChooseCompleteCancelAndPersist() {
        HostConsole console = aliceWithMomo();
        List<String> started = ConsoleFixture.run(console, "api story start maidmarriage:test_chat alice Momo",
                "api story find last");
        // The start command's only output is the session id: the line right before the echo of the
        // find, with "[api] " cut off.
        String session = started.get(started.indexOf("> api story find last") - 1).substring("[api] ".length());
        assertTrue(started.get(started.size() - 1).contains("titleKey=StringValue[value=maidmarriage:test_chat.ask.choice.yes.title]"));
        // A choice the current step does not offer is reported as an error.
        assertTrue(ConsoleFixture.run(console, "api story choose last secret").get(1)
                .equals("[error] Legacy choice is unavailable: secret"));
        // yes and two continues finish test_chat: the mood score goes from 15 to 17 and stays
        // NEUTRAL, favorability ends at 5, and a COMPLETED lifecycle event names this session.
        List<String> chosen = ConsoleFixture.run(console, "api story choose last yes", "api story choose last continue",
                "api story choose last continue");
        assertTrue(has(chosen, "[event] MoodChangedEvent[maidId=" + console.maid("Momo").m_20148_()
                + ", previousMood=NEUTRAL, currentMood=NEUTRAL, previousScore=15, currentScore=17"), chosen.toString());
        assertEquals(5, console.maid("Momo").getFavorability());
        assertTrue(has(chosen, "[event] StoryLifecycleEvent[sessionId=StorySessionId[value=" + session
                + "], sceneId=maidmarriage:test_chat, phase=COMPLETED"));
        // A completed session no longer answers to "last".
        assertTrue(ConsoleFixture.run(console, "api story choose last continue").get(1).contains("story_session_not_found"));

        // After a restart the session is still found by its id, so stored sessions outlive the
        // server.
        ConsoleFixture.run(console, "restart");
        assertTrue(has(ConsoleFixture.run(console, "api story find " + session),
                "[api] Optional[StorySessionSnapshot[sessionId=StorySessionId[value=" + session));

        ConsoleFixture.run(console, "api story start maidmarriage:test_chat alice Momo");
        // Cancelling prints a lifecycle event and takes the session out of "last".
        assertTrue(has(ConsoleFixture.run(console, "api story cancel last"), "[event] StoryLifecycleEvent"));
        assertEquals("[api] Optional.empty", ConsoleFixture.run(console, "api story find last").get(1));
        // test_screen leaves client_action as the last operation status among the session's
        // variables.
        assertTrue(last(ConsoleFixture.run(console, "api story start maidmarriage:test_screen alice Momo",
                "api story find last")).contains("maidmarriage.last_operation_status=StringValue[value=client_action]"));
        assertEquals("[error] Unknown story scene: maidmarriage:test_nope",
                ConsoleFixture.run(console, "api story start maidmarriage:test_nope alice Momo").get(1));
        console.stop();
    }

    @Test
    void registeredExtensionActionIsReachedAndAnUnregisteredOneFailsTheSession() {
        HostConsole console = aliceWithMomo();
        // With no spirit_soothe action registered, test_gift fails: the second-to-last line is a
        // FAILED lifecycle event, the last an error, and the session is gone.
        List<String> failed = ConsoleFixture.run(console, "api story start maidmarriage:test_gift alice Momo",
                "api story choose last continue");
        assertTrue(failed.get(failed.size() - 2).contains("phase=FAILED") && last(failed).startsWith("[error]"),
                failed.toString());
        assertEquals("[api] Optional.empty", ConsoleFixture.run(console, "api story find last").get(1));
        // Once registered, the same scene reaches the extension, which prints its gift parameter
        // and the player's UUID.
        List<String> reached = ConsoleFixture.run(console, "api extension register maidmarriage:spirit_soothe",
                "api story start maidmarriage:test_gift alice Momo", "api story choose last continue");
        assertTrue(reached.contains("[extension maidmarriage:spirit_soothe] {gift=flower} for "
                + console.player("alice").m_20148_()), reached.toString());
        console.stop();
    }

    @Test
    void familiesOfAMarriedMaidAndOfABornChild() {
        // Favorability 200, the ring and two continues marry alice and Momo, as in the wedding
        // test.
        HostConsole console = aliceWithMomo("give alice maidmarriage:proposal_ring", "api relationship adjust alice Momo 200",
                "api story start maidmarriage:test_wedding alice Momo", "api story choose last continue",
                "api story choose last continue");
        ServerPlayer alice = console.player("alice");
        EntityMaid momo = console.maid("Momo");
        FamilySnapshot married = HeartPactApiProvider.get().families().findByMember(momo.m_20148_()).orElseThrow();
        // The married family has exactly two members, both PARTNER.
        assertEquals(List.of(FamilyRole.PARTNER, FamilyRole.PARTNER),
                married.members().stream().map(member -> member.role()).toList());

        // The child is created in alice's level and gets its four parent ids and newborn state
        // before it is added to the world, so the family lookups below find it.
        MaidChildEntity child = ModEntities.MAID_CHILD.get().m_20615_(alice.m_284548_());
        child.setPlayerParents(alice.m_20148_(), console.player("bob").m_20148_(), alice.m_20148_(), momo.m_20148_());
        child.prepareNewbornInfant(0L);
        alice.m_284548_().m_7967_(child);
        // The child counts as family to alice, Momo (the fourth id given) is its GUARDIAN parent,
        // and alice's family lists it as CHILD.
        assertTrue(HeartPactApiProvider.get().families().areFamily(child.m_20148_(), alice.m_20148_()));
        assertEquals(momo.m_20148_(), HeartPactApiProvider.get().families()
                .findParent(child.m_20148_(), FamilyRole.GUARDIAN).orElseThrow().entityId());
        assertEquals(FamilyRole.CHILD, HeartPactApiProvider.get().families().findByMember(alice.m_20148_()).orElseThrow()
                .members().stream().filter(member -> member.entityId().equals(child.m_20148_())).findFirst()
                .orElseThrow().role());
        console.stop();
    }

    @Test
    void oldStyleMaidDataIsImportedOnceIntoVersionThree() {
        // Favor 70 is set through the console and the fatigue ticks are written straight into the
        // maid's persistent data under the old key.
        HostConsole console = aliceWithMomo("maidstate Momo favor 70");
        EntityMaid momo = console.maid("Momo");
        UUID alice = console.player("alice").m_20148_();
        momo.getPersistentData().m_128405_("maidmarriage_work_fatigue_ticks", 12_000);
        HeartPactRuntimeDataStore store =
                new HeartPactRuntimeDataStore(((DefaultHeartPactApi) HeartPactApiProvider.get()).platform());
        // A relationship call triggers the import; the stored map is version 3, with 70 and 12,000
        // held as long and the maid's UUID kept under a runtime extension key.
        ConsoleFixture.run(console, "api relationship find alice Momo");
        HeartPactSaveData imported = store.read(alice);
        assertEquals(3, imported.dataVersion());
        assertEquals(70L, imported.relationship().get("favorability"));
        assertEquals(12_000L, imported.fatigue().get("workTicks"));
        assertEquals(momo.m_20148_().toString(), imported.extensions().get("maidmarriage.runtime_maid_id"));

        // The old tag changes to 1 and another call leaves 12,000 in the store, so the import runs
        // only once per player.
        momo.getPersistentData().m_128405_("maidmarriage_work_fatigue_ticks", 1);
        ConsoleFixture.run(console, "api relationship find alice Momo");
        assertEquals(12_000L, store.read(alice).fatigue().get("workTicks"));
        console.stop();
    }
}
