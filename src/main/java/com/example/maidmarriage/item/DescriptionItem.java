/*
 * Adds one grey tooltip line, built from the translation key given at construction, to an item.
 */
package com.example.maidmarriage.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Item with one grey tooltip line taken from a translation key.
 */
public class DescriptionItem extends Item {
    private final String tooltipKey;

    public DescriptionItem(Item.Properties properties, String tooltipKey) {
        super(properties);
        this.tooltipKey = tooltipKey;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // The line is added before super is called, so it appears above any lines the superclass
        // appends.
        tooltipComponents.add(Component.m_237115_(tooltipKey).m_130940_(ChatFormatting.GRAY));
        super.m_7373_(stack, level, tooltipComponents, tooltipFlag);
    }
}
