// Stand-in for Touhou Little Maid's IMaidBauble (not the real interface): hooks run when a bauble is worn or removed.
package com.github.tartaricacid.touhoulittlemaid.api.bauble;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.world.item.ItemStack;

public interface IMaidBauble {
    default void onPutOn(EntityMaid maid, ItemStack stack) {
    }

    default void onTakeOff(EntityMaid maid, ItemStack stack) {
    }
}
