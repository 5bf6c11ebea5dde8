// Stand-in for Touhou Little Maid's TaskDataKey (not the real interface): the key of one kind of data a maid carries.
package com.github.tartaricacid.touhoulittlemaid.api.entity.data;

import net.minecraft.resources.ResourceLocation;

public interface TaskDataKey<T> {
    ResourceLocation getKey();
}
