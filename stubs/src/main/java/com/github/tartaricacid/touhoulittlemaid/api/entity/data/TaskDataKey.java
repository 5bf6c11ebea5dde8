// Stand-in for Touhou Little Maid's TaskDataKey (not the real interface): the key of one kind of data a maid
// carries, with the codec it is saved with.
package com.github.tartaricacid.touhoulittlemaid.api.entity.data;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;

public interface TaskDataKey<T> {
    ResourceLocation getKey();

    Codec<T> getCodec();
}
