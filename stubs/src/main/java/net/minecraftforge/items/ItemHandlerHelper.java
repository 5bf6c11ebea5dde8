// Stand-in for Forge 47's net.minecraftforge.items.ItemHandlerHelper (not the real class).
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {
    }

    /** Fills slots that already hold the same item first, then empty ones; returns what did not fit. */
    public static ItemStack insertItemStacked(IItemHandler handler, ItemStack stack, boolean simulate) {
        ItemStack rest = stack;
        for (int pass = 0; pass < 2 && !rest.m_41619_(); pass++) {
            for (int slot = 0; slot < handler.getSlots() && !rest.m_41619_(); slot++) {
                boolean occupied = !handler.getStackInSlot(slot).m_41619_();
                // Here pass 0 tries every occupied slot; Forge tries only slots holding a
                // stackable match.
                if (occupied == (pass == 0)) {
                    rest = handler.insertItem(slot, rest, simulate);
                }
            }
        }
        return rest;
    }
}
