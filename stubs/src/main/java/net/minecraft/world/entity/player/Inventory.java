// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Inventory (not the real class): 36 main
// slots (the first 9 the hotbar), 4 armor slots and the offhand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public int selected;

    public ItemStack getSelected() {
        return items.get(selected);
    }

    public void setSelected(ItemStack stack) {
        items.set(selected, stack);
    }

    /** Adds as much of the stack as fits, leaving the rest in it; true when all of it was added. */
    public boolean m_36054_(ItemStack stack) {
        for (int slot = 0; slot < items.size() && !stack.m_41619_(); slot++) {
            ItemStack existing = items.get(slot);
            if (!existing.m_41619_() && ItemStack.isSameItemSameTags(existing, stack)) {
                int moved = Math.min(stack.m_41613_(), existing.m_41741_() - existing.m_41613_());
                existing.m_41764_(existing.m_41613_() + moved);
                stack.m_41774_(moved);
            }
        }
        for (int slot = 0; slot < items.size() && !stack.m_41619_(); slot++) {
            if (items.get(slot).m_41619_()) {
                int moved = Math.min(stack.m_41613_(), stack.m_41741_());
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(moved);
                items.set(slot, placed);
                stack.m_41774_(moved);
            }
        }
        return stack.m_41619_();
    }
}
