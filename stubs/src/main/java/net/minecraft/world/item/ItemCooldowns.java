// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemCooldowns (not the real class): per-item cooldowns
// counted down by the owning player's ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> remaining = new HashMap<>();

    public void m_41524_(Item item, int ticks) {
        remaining.put(item, ticks);
    }

    public boolean m_41519_(Item item) {
        return remaining.containsKey(item);
    }

    public void tick() {
        remaining.replaceAll((item, ticks) -> ticks - 1);
        remaining.values().removeIf(ticks -> ticks <= 0);
    }
}
