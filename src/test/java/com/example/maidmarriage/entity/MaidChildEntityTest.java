/*
 * Tests a maid child entity on a console server: how it passes through growth stages as ticks go
 * by, how a hairpin bauble pauses that growth, and how carrying puts it on a lift proxy entity
 * that follows the carrier. newborn builds and spawns a child next to alice with alice and bob as
 * parents. Each test then scripts the server through ConsoleFixture and reads the child's state.
 */
package com.example.maidmarriage.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.maidmarriage.ConsoleFixture;
import com.example.maidmarriage.compat.MaidActionState;
import com.example.maidmarriage.compat.MaidCarryChildManager;
import com.example.maidmarriage.config.ModConfigs;
import com.example.maidmarriage.entity.MaidChildEntity.GrowthStage;
import com.example.maidmarriage.init.ModEntities;

import hostconsole.HostConsole;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class MaidChildEntityTest {
    /**
     * The child is named, placed, given parents and traits and prepared as an infant before it is
     * added to the level, so it enters the world already in that state.
     */
    private static MaidChildEntity newborn(HostConsole console) {
        ServerPlayer alice = console.player("alice");
        MaidChildEntity child = ModEntities.MAID_CHILD.get().m_20615_(alice.m_284548_());
        child.setCustomName("Hana");
        child.m_7678_(alice.m_20185_() + 1.0D, alice.m_20186_(), alice.m_20189_(), 0.0F, 0.0F);
        child.m_21828_(alice);
        child.setPlayerParents(alice.m_20148_(), console.player("bob").m_20148_(), alice.m_20148_(), null);
        child.applyBornMaidTraits();
        child.prepareNewbornInfant(alice.m_9236_().m_46467_());
        alice.m_284548_().m_7967_(child);
        return child;
    }

    @Test
    void childGrowsThroughStagesAndTheHairpinPausesIt() {
        HostConsole console = ConsoleFixture.start("join alice", "join bob");
        try {
            // With growth set to one day (24,000 ticks), the three 8,000-tick runs outside the
            // pause move the child from INFANT to JUVENILE, then CHILD, then ADULT.
            ModConfigs.setChildGrowthDays(1);
            MaidChildEntity child = newborn(console);
            assertEquals(GrowthStage.INFANT, MaidChildEntity.resolveGrowthStage(child));
            ConsoleFixture.run(console, "tick 8000");
            assertEquals(GrowthStage.JUVENILE, MaidChildEntity.resolveGrowthStage(child));
            // The 16,000 ticks that pass while the hairpin is worn bring no progress, so the
            // following 8,000 ticks reach only CHILD.
            ConsoleFixture.run(console, "bauble Hana maidmarriage:growth_pause_hairpin", "tick 16000");
            assertEquals(GrowthStage.JUVENILE, MaidChildEntity.resolveGrowthStage(child));
            ConsoleFixture.run(console, "bauble Hana none", "tick 8000");
            assertEquals(GrowthStage.CHILD, MaidChildEntity.resolveGrowthStage(child));
            assertTrue(MaidChildEntity.shouldStayChild(child));
            ConsoleFixture.run(console, "tick 8000");
            assertEquals(GrowthStage.ADULT, MaidChildEntity.resolveGrowthStage(child));
        } finally {
            // ModConfigs holds static settings, so growth days are set back to 4 even when an
            // assertion fails.
            ModConfigs.setChildGrowthDays(4);
        }
        console.stop();
    }

    @Test
    void carryingPutsTheChildOnALiftProxyAboveThePlayer() {
        HostConsole console = ConsoleFixture.start("join alice", "join bob");
        MaidChildEntity child = newborn(console);
        ServerPlayer alice = console.player("alice");
        // The first toggle picks the child up by mounting it on a LiftProxyEntity that records
        // alice as the carrier.
        MaidCarryChildManager.handleCarryToggle(alice, child.m_20148_());
        LiftProxyEntity proxy = (LiftProxyEntity) child.m_20202_();
        assertSame(alice, proxy.getCarrierPlayer());
        ConsoleFixture.run(console, "move alice 5 64 5", "tick 1");
        assertEquals(5.0D, child.m_20185_());
        // One tick after alice moves, the child follows her to x 5 and to y 64 plus 1.8 plus the
        // configured lift height.
        assertEquals(64.0D + 1.8D + ModConfigs.liftHeight(), child.m_20186_(), 1.0E-6);

        // A second toggle puts the child down: it is dismounted and its action returns to NONE,
        // and within one tick the proxy is removed and gone from the level.
        MaidCarryChildManager.handleCarryToggle(alice, child.m_20148_());
        assertNull(child.m_20202_());
        assertEquals(MaidActionState.Action.NONE, MaidActionState.current(child).action(), "put down");
        ConsoleFixture.run(console, "tick 1");
        assertTrue(proxy.m_213877_() && !console.server().m_129783_().entities().contains(proxy));

        MaidCarryChildManager.handleCarryToggle(alice, child.m_20148_());
        assertEquals(MaidActionState.Action.LIFT, MaidActionState.current(child).action());
        // When the carrier leaves the server, the child is dropped and its LIFT action is cleared
        // without any toggle.
        ConsoleFixture.run(console, "leave alice", "tick 1");
        assertNull(child.m_20202_());
        assertEquals(MaidActionState.Action.NONE, MaidActionState.current(child).action(), "carrier gone");
        console.stop();
    }
}
