/*
 * Hands out a fixed set of test flowers when the item is used: on the server, each listed item is
 * given as a stack of two, stacks that do not fit are dropped at the player, a localized message
 * is sent, and the item goes on a short cooldown.
 */
package com.example.maidmarriage.item;

import com.example.maidmarriage.config.DialogueScriptManager;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * 玩家自助花朵测试工具。
 * Player self-service flower test kit: gives two of each test flower.
 */
public class FlowerTestKitItem extends DescriptionItem {
    /**
     * The list has eighteen entries, so one use yields 36 items, inserted in the order listed
     * here.
     */
    private static final List<Item> TEST_FLOWERS = List.of(
            Items.f_41940_,
            Items.f_41944_,
            Items.f_42208_,
            Items.f_41939_,
            Items.f_42206_,
            Items.f_41941_,
            Items.f_41949_,
            Items.f_41943_,
            Items.f_41946_,
            Items.f_41948_,
            Items.f_41950_,
            Items.f_41945_,
            Items.f_271471_,
            Items.f_41947_,
            Items.f_42209_,
            Items.f_41942_,
            Items.f_42207_,
            Items.f_41951_
    );

    public FlowerTestKitItem(Properties properties, String tooltipKey) {
        super(properties, tooltipKey);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand usedHand) {
        ItemStack inHand = player.m_21120_(usedHand);
        // On the client the held stack is returned without making any flowers, so only the server
        // creates them.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19092_(inHand, true);
        }

        for (Item flower : TEST_FLOWERS) {
            ItemStack reward = new ItemStack(flower, 2);
            // If the inventory cannot take the stack, it is spawned as an item entity half a block
            // above the player's position instead.
            if (!player.m_150109_().m_36054_(reward)) {
                ItemEntity drop = new ItemEntity(level, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), reward);
                level.m_7967_(drop);
            }
        }

        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.m_213846_(DialogueScriptManager.componentForPlayer(serverPlayer,
                    "message.maidmarriage.flower_test_kit.give"));
        }
        // A 20 tick cooldown, about one second at the normal tick rate, limits how often repeated
        // uses can create flowers.
        player.m_36335_().m_41524_(this, 20);
        return InteractionResultHolder.m_19092_(inHand, false);
    }
}
