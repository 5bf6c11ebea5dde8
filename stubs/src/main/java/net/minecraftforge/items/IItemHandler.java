// Stand-in for Forge 47's net.minecraftforge.items.IItemHandler (not the real interface).
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Inserts what fits into the slot and returns the rest; with simulate nothing changes. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);
}
