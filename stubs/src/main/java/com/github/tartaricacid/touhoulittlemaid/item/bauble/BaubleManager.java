// Stand-in for Touhou Little Maid's BaubleManager (not the real class): which bauble behaviour an item has.
package com.github.tartaricacid.touhoulittlemaid.item.bauble;

import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

public final class BaubleManager {
    private static final Map<Item, IMaidBauble> BAUBLES = new HashMap<>();

    public void bind(Item item, IMaidBauble bauble) {
        BAUBLES.put(item, bauble);
    }

    public static IMaidBauble getBauble(Item item) {
        return BAUBLES.get(item);
    }
}
