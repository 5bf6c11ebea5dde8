// Stand-in for Touhou Little Maid's InitItems (not the real class): the one TLM item the mod hands out.
package com.github.tartaricacid.touhoulittlemaid.init;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class InitItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "touhou_little_maid");
    public static final RegistryObject<Item> SMART_SLAB_EMPTY = ITEMS.register("smart_slab_empty",
            () -> new Item(new Item.Properties()));

    private InitItems() {
    }
}
