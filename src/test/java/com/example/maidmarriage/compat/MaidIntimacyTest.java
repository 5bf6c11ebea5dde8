package com.example.maidmarriage.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.maidmarriage.ConsoleFixture;
import com.example.maidmarriage.data.MaidMoodData;
import com.example.maidmarriage.platform.forge.maid.ForgeMaidFacade;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import hostconsole.HostConsole;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class MaidIntimacyTest {
    private static HostConsole withMaid(String seed) {
        // The seed fixes which hugs are refused; it is cleared in finally so other tests do not
        // inherit it.
        System.setProperty("maidmarriage.seed", seed);
        try {
            return ConsoleFixture.start("join alice", "maid Momo alice", "maidstate Momo favor 200");
        } finally {
            System.clearProperty("maidmarriage.seed");
        }
    }

    private static List<String> shown(HostConsole console) {
        // Drops event and network lines, leaving what the player would see in chat.
        return ConsoleFixture.run(console).stream().filter(line -> !line.startsWith("[event]") && !line.startsWith("[net")).toList();
    }

    private static void grieve(EntityMaid maid) {
        MaidMoodData mood = ForgeMaidFacade.require(maid).moodData();
        // Copies the mood record, keeping value and days and setting the last flag; later lines
        // call this grieving.
        ForgeMaidFacade.require(maid).setMoodData(new MaidMoodData(mood.moodValue(), mood.moodDay(),
                mood.lastInteractionDay(), true));
    }

    @Test
    void hugTogglesAndADepressedMaidSometimesRefusesButNeverAStoryHug() {
        HostConsole console = withMaid("1");
        assertTrue(ConsoleFixture.run(console, "send alice hug Momo").contains("[chat alice] You hug Momo."));
        assertTrue(ConsoleFixture.run(console, "send alice hug Momo").contains("[chat alice] You let go of Momo."));

        ConsoleFixture.run(console, "maidstate Momo mood 5");
        List<String> refused = ConsoleFixture.run(console, "send alice hug Momo", "tick 1");
        assertTrue(refused.contains("[say Momo] I... I don't want a hug right now."), refused.toString());
        assertTrue(refused.stream().anyMatch(line -> line.startsWith("[push] alice")), refused.toString());
        // A refused hug costs one mood point, 5 to 4.
        assertEquals(4, MaidMoodManager.value(console.maid("Momo")));
        List<String> later = ConsoleFixture.run(console, "send alice hug Momo", "send alice hug Momo");
        assertTrue(later.contains("[chat alice] You hug Momo."), later.toString());

        grieve(console.maid("Momo"));
        // The first hug may be refused, but the story hug must go through even while grieving.
        List<String> story = ConsoleFixture.run(console, "send alice hug Momo", "send alice hug Momo story");
        assertTrue(story.contains("[chat alice] You hug Momo."), story.toString());
        console.stop();
    }

    @Test
    void threeRefusalsMakeHerAttackUntilAnApologyOrTwoMinutes() {
        HostConsole console = withMaid("2");
        EntityMaid momo = console.maid("Momo");
        ServerPlayer alice = console.player("alice");
        grieve(momo);
        for (int refusal = 0; refusal < 3; refusal++) {
            // Each refusal gets a tick; three of them make Momo target alice.
            ConsoleFixture.run(console, "send alice hug Momo", "tick 1");
        }
        assertSame(alice, momo.m_5448_());
        // While she targets alice, the hit lands as 1.0.
        assertTrue(ConsoleFixture.run(console, "hurt alice Momo 5").contains("[hurt] alice -1.0 (health 19.0)"));
        List<String> sorry = ConsoleFixture.run(console, "chat alice sorry");
        assertTrue(sorry.contains("[say Momo] ...Fine. Just don't do it again."), sorry.toString());
        assertNull(momo.m_5448_());

        for (int refusal = 0; refusal < 3; refusal++) {
            ConsoleFixture.run(console, "send alice hug Momo", "tick 1");
        }
        assertSame(alice, momo.m_5448_());
        // 2401 ticks is just over two minutes at 20 ticks per second, so the target is dropped.
        ConsoleFixture.run(console, "tick 2401");
        assertNull(momo.m_5448_());
        // Once she is calm, the same hit lands as the full 5.0.
        assertTrue(ConsoleFixture.run(console, "hurt alice Momo 5").contains("[hurt] alice -5.0 (health 14.0)"));
        console.stop();
    }

    @Test
    void petKissAndLapPillowEachAllowedAndRefused() {
        HostConsole console = withMaid("3");
        EntityMaid momo = console.maid("Momo");
        ServerPlayer alice = console.player("alice");
        PetHeadManager.handlePetHeadRequest(alice, momo.m_20148_());
        MaidKissManager.handleKissRequest(alice, momo.m_20148_());
        LapPillowManager.handleStart(alice, momo.m_20148_());
        LapPillowManager.handlePetPlayerHead(alice, momo.m_20148_());
        assertEquals(List.of("[say Momo] Ehehe... that feels nice.", "[chat alice] Momo: Ehehe... that feels nice.",
                "[say Momo] ...Again, please.", "[chat alice] Momo: ...Again, please.",
                "[chat alice] You rest your head on Momo's lap.",
                "[say Momo] Rest now. I'm right here.", "[chat alice] Momo: Rest now. I'm right here."),
                shown(console));
        // The lap pillow makes the maid sit; exiting stands her back up.
        assertTrue(LapPillowManager.isPlayerInLapPillow(alice) && momo.isMaidInSittingPose());
        LapPillowManager.handleExit(alice);
        assertTrue(!LapPillowManager.isPlayerInLapPillow(alice) && !momo.isMaidInSittingPose());

        grieve(momo);
        // At 10 blocks both pet and lap pillow are refused for distance before mood matters.
        ConsoleFixture.run(console, "move alice 10 64 0");
        PetHeadManager.handlePetHeadRequest(alice, momo.m_20148_());
        LapPillowManager.handleStart(alice, momo.m_20148_());
        // console.run leaves its echo in the pending output, so it shows up in the list below.
        console.run("move alice 1 64 0");
        MaidKissManager.handleKissRequest(alice, momo.m_20148_());
        assertEquals(List.of("[chat alice] Momo is too far away.", "[chat alice] Momo is too far away.",
                "> move alice 1 64 0",
                "[say Momo] I can't. Not while I'm grieving.", "[chat alice] Momo: I can't. Not while I'm grieving."),
                shown(console));
        assertTrue(!LapPillowManager.isPlayerInLapPillow(alice));
        console.stop();
    }
}
