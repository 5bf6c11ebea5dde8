// Stand-in for Forge 47's net.minecraftforge.items.ItemStackHandler (not the real class): a fixed row of slots.
package net.minecraftforge.items;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandler {
    private final NonNullList<ItemStack> stacks;

    public ItemStackHandler(int size) {
        this.stacks = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override
    public int getSlots() {
        return stacks.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) {
            return ItemStack.EMPTY;
        }
        ItemStack existing = stacks.get(slot);
        if (!existing.m_41619_() && !ItemStack.isSameItemSameTags(existing, stack)) {
            return stack;
        }
        // Unlike Forge there is no isItemValid check, slot limit of 64 or onContentsChanged call;
        // only the stack's own maximum bounds room.
        int room = stack.m_41741_() - existing.m_41613_();
        int moved = Math.min(room, stack.m_41613_());
        if (moved <= 0) {
            return stack;
        }
        if (!simulate) {
            ItemStack placed = stack.m_41777_();
            placed.m_41764_(existing.m_41613_() + moved);
            stacks.set(slot, placed);
        }
        ItemStack rest = stack.m_41777_();
        rest.m_41764_(stack.m_41613_() - moved);
        return rest.m_41619_() ? ItemStack.EMPTY : rest;
    }
}
