/*
 * Plays marriage between two players through console commands. Both players hold a proposal ring
 * and interact with each other, and then the first player says yes or no in chat. Results are read
 * from the chat lines the console returns and from PlayerFamilySavedData, which outlives a
 * restart.
 */
package com.example.maidmarriage.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.maidmarriage.ConsoleFixture;
import com.example.maidmarriage.config.ModConfigs;
import com.example.maidmarriage.data.PlayerFamilySavedData;

import hostconsole.HostConsole;

import java.util.List;

import org.junit.jupiter.api.Test;

class PlayerMarriageTest {
    /**
     * Each listed player joins and gets a proposal ring, in the order given.
     */
    private static HostConsole withRings(String... players) {
        HostConsole console = ConsoleFixture.start();
        for (String player : players) {
            ConsoleFixture.run(console, "join " + player, "give " + player + " maidmarriage:proposal_ring");
        }
        return console;
    }

    /**
     * Marriage is read from the family saved data of the server level, keyed by the two players'
     * UUIDs.
     */
    private static boolean married(HostConsole console, String first, String second) {
        return PlayerFamilySavedData.get(console.server().m_129783_())
                .isMarried(console.player(first).m_20148_(), console.player(second).m_20148_());
    }

    @Test
    void ringsExchangedAndYesMarryAndItSurvivesRestart() {
        HostConsole console = withRings("alice", "bob");
        // Both players interact with each other before alice's yes completes the marriage.
        List<String> lines = ConsoleFixture.run(console, "interact alice bob", "interact bob alice", "chat alice yes");
        assertTrue(lines.contains("[chat alice] You and bob are now married!"), lines.toString());
        assertTrue(lines.contains("[chat bob] You and alice are now married!"));
        ConsoleFixture.run(console, "restart");
        assertTrue(married(console, "alice", "bob"));
        // A new interaction after the restart is turned away as already married.
        assertTrue(ConsoleFixture.run(console, "interact alice bob")
                .contains("[chat alice] You and bob are already married."));
        console.stop();
    }

    @Test
    void declineExpiryAndInvalidPairsAreRefused() {
        HostConsole console = withRings("alice", "bob", "carol");
        List<String> declined = ConsoleFixture.run(console, "interact alice bob", "interact bob alice", "chat alice no");
        assertTrue(declined.contains("[chat bob] alice declined the marriage."), declined.toString());
        // After declining, the item in alice's main hand carries no tag.
        assertTrue(!console.player("alice").m_21120_(net.minecraft.world.InteractionHand.MAIN_HAND).hasTag());

        ConsoleFixture.run(console, "give alice maidmarriage:proposal_ring", "give bob maidmarriage:proposal_ring",
                "interact alice bob", "interact bob alice");
        // 1200 ticks after the exchange, the vows expire without an answer.
        assertTrue(ConsoleFixture.run(console, "tick 1200")
                .contains("[chat alice] The vows expired without an answer."));
        // Once the vows have expired, yes is only ordinary chat.
        assertTrue(ConsoleFixture.run(console, "chat alice yes").contains("[chat] <alice> yes"));

        assertTrue(ConsoleFixture.run(console, "interact alice alice")
                .contains("[chat alice] You cannot exchange vows with yourself."));
        // carol, moved to x 20, is too far from alice.
        assertTrue(ConsoleFixture.run(console, "move carol 20 64 0", "interact alice carol")
                .contains("[chat alice] You are too far apart."));

        ConsoleFixture.run(console, "give alice maidmarriage:proposal_ring", "give bob maidmarriage:proposal_ring",
                "interact alice bob", "interact bob alice", "chat alice yes", "move carol 0.5 64 0",
                "give alice maidmarriage:proposal_ring", "interact alice carol", "interact carol alice");
        // alice is already married to bob, so her yes to carol is refused for both. The returned
        // lines are exactly the echoed command and the two refusals.
        assertEquals(List.of("> chat alice yes", "[chat alice] You cannot marry carol: one of you is already married.",
                "[chat carol] You cannot marry alice: one of you is already married."),
                ConsoleFixture.run(console, "chat alice yes"));
        try {
            // Harem mode lets alice marry carol while staying married to bob. The finally block
            // switches it off again.
            ModConfigs.setHaremMode(true);
            ConsoleFixture.run(console, "interact carol alice", "chat alice yes");
            assertTrue(married(console, "alice", "carol") && married(console, "alice", "bob"));
        } finally {
            ModConfigs.setHaremMode(false);
        }
        console.stop();
    }
}
