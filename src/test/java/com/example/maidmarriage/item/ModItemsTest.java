/*
 * Tests two items through a console server. The flower test kit hands out two of each of eighteen
 * flowers, refuses reuse during a cooldown, and drops as item entities the flowers that no longer
 * fit. The special milk bucket shows its tooltip and clears all active effects when used.
 */
package com.example.maidmarriage.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.maidmarriage.ConsoleFixture;
import com.example.maidmarriage.init.ModEffects;
import com.example.maidmarriage.init.ModItems;

import hostconsole.HostConsole;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

class ModItemsTest {
    @Test
    void flowerTestKitGivesEighteenFlowerPairsThenCoolsDown() {
        HostConsole console = ConsoleFixture.start("join alice", "give alice maidmarriage:flower_test_kit");
        ServerPlayer alice = console.player("alice");
        List<String> lines = ConsoleFixture.run(console, "use alice");
        assertTrue(lines.contains("[chat alice] You received two of every test flower."), lines.toString());
        // The first non-empty stack is skipped, and the rest must be eighteen stacks of exactly
        // two.
        List<ItemStack> flowers = alice.m_150109_().items.stream().filter(stack -> !stack.m_41619_()).skip(1).toList();
        assertEquals(18, flowers.size());
        assertTrue(flowers.stream().allMatch(stack -> stack.m_41613_() == 2));

        assertEquals(List.of("> use alice", "[use] maidmarriage:flower_test_kit is cooling down"),
                ConsoleFixture.run(console, "use alice"));
        // Slots 1 to 35 are filled with full stacks and 20 ticks pass for the cooldown, so every
        // flower from the second use has to drop, giving 18 item entities.
        for (int slot = 1; slot < 36; slot++) {
            alice.m_150109_().items.set(slot, new ItemStack(Items.f_41939_, 64));
        }
        ConsoleFixture.run(console, "tick 20", "use alice");
        long drops = alice.m_284548_().entities().stream().filter(ItemEntity.class::isInstance).count();
        assertEquals(18, drops);
        console.stop();
    }

    @Test
    void specialMilkBucketShowsItsTooltipAndClearsEffects() {
        HostConsole console = ConsoleFixture.start("join alice", "effect alice maidmarriage:safety 200");
        List<Component> tooltip = new ArrayList<>();
        ItemStack milk = new ItemStack(ModItems.SPECIAL_MILK_BUCKET.get());
        milk.m_41720_().m_7373_(milk, null, tooltip, TooltipFlag.NORMAL);
        assertEquals(List.of("Clears every effect when drunk."), tooltip.stream().map(Component::getString).toList());

        ServerPlayer alice = console.player("alice");
        // Alice starts with this mod's safety effect, so an empty effect list after drinking shows
        // that the bucket removed it.
        assertTrue(alice.m_21023_(ModEffects.SAFETY.get()));
        ConsoleFixture.run(console, "give alice maidmarriage:special_milk_bucket", "use alice");
        assertTrue(alice.activeEffects().isEmpty());
        console.stop();
    }
}
