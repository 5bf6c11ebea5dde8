/*
 * Registers the mod's four items through a deferred register in the maidmarriage namespace. Each
 * is built lazily when the registry is filled. Each gets a tooltip key of the form
 * tooltip.maidmarriage.<registry name>, which DescriptionItem and its subclasses show.
 */
package com.example.maidmarriage.init;

import com.example.maidmarriage.item.DescriptionItem;
import com.example.maidmarriage.item.FlowerTestKitItem;
import com.example.maidmarriage.item.SpecialMilkBucketItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "maidmarriage");

    public static final RegistryObject<Item> PROPOSAL_RING = ITEMS.register("proposal_ring",
            () -> new DescriptionItem(new Item.Properties().m_41487_(1), "tooltip.maidmarriage.proposal_ring"));
    public static final RegistryObject<Item> FLOWER_TEST_KIT = ITEMS.register("flower_test_kit",
            () -> new FlowerTestKitItem(new Item.Properties().m_41487_(1), "tooltip.maidmarriage.flower_test_kit"));
    public static final RegistryObject<Item> SPECIAL_MILK_BUCKET = ITEMS.register("special_milk_bucket",
            () -> new SpecialMilkBucketItem(new Item.Properties(), "tooltip.maidmarriage.special_milk_bucket"));

    /**
     * MaidChildEntity.isGrowthPaused looks for this item among a maid's baubles, so wearing it
     * stops a child's growth ticks.
     */
    public static final RegistryObject<Item> GROWTH_PAUSE_HAIRPIN = ITEMS.register("growth_pause_hairpin",
            () -> new DescriptionItem(new Item.Properties().m_41487_(1), "tooltip.maidmarriage.growth_pause_hairpin"));

    private ModItems() {
    }
}
