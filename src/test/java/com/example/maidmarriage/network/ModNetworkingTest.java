/*
 * Checks that server-to-client payloads reach players decoded and trigger client effects, using
 * the console output lines as evidence. A favorability effect for Momo is sent to both players,
 * and a romance rhythm start is sent to alice. One tick flushes the sends, and then the printed
 * payloads and the particle and sound lines are matched.
 */
package com.example.maidmarriage.network;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.maidmarriage.ConsoleFixture;
import com.example.maidmarriage.network.payload.FavorabilityEffectPayload;
import com.example.maidmarriage.network.payload.StartPlayerRomanceRhythmPayload;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import hostconsole.HostConsole;
import hostconsole.HostOutput;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ModNetworkingTest {
    @Test
    void clientboundPayloadsArriveDecodedAndThePopupRuns() {
        HostConsole console = ConsoleFixture.start("join alice", "join bob", "maid Momo alice");
        EntityMaid momo = console.maid("Momo");
        UUID matchId = new UUID(7, 9);
        UUID bob = console.player("bob").m_20148_();

        ModNetworking.sendFavorabilityEffect(momo, new FavorabilityEffectPayload(momo.m_20148_(), 3));
        ModNetworking.sendStartPlayer(console.player("alice"), new StartPlayerRomanceRhythmPayload(matchId, bob, "bob"));
        List<String> lines = ConsoleFixture.run(console, "tick 1");

        // A delta of 3 shows 3 particles of one type, while the -1 delta below shows 2 particles
        // of another type and also plays a sound.
        assertTrue(lines.contains("[net -> alice] FavorabilityEffectPayload{maidUuid=" + momo.m_20148_() + ", delta=3}"));
        assertTrue(lines.contains("[net -> bob] FavorabilityEffectPayload{maidUuid=" + momo.m_20148_() + ", delta=3}"));
        assertTrue(lines.contains("[client particles] 3 particle.f_123750_"), lines.toString());
        assertTrue(lines.contains("[net -> alice] StartPlayerRomanceRhythmPayload{matchId=" + matchId
                + ", opponentUuid=" + bob + ", opponentName=bob}"));

        ModNetworking.sendFavorabilityEffect(momo, new FavorabilityEffectPayload(momo.m_20148_(), -1));
        lines = ConsoleFixture.run(console, "tick 1");
        assertTrue(lines.contains("[client particles] 2 particle.f_123792_"), lines.toString());
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("[sound] sound.f_12507_")));
        console.stop();
        // Draining HostOutput after stopping discards the lines still buffered.
        HostOutput.drain();
    }
}
