// Stand-in for Touhou Little Maid's BaubleItemHandler (not the real class): a maid's bauble slots, saved with her;
// putting a bound bauble in or taking it out runs its hooks.
package com.github.tartaricacid.touhoulittlemaid.inventory.handler;

import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.BaubleManager;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class BaubleItemHandler {
    private final EntityMaid maid;
    private final NonNullList<ItemStack> stacks = NonNullList.withSize(9, ItemStack.EMPTY);

    public BaubleItemHandler(EntityMaid maid) {
        this.maid = maid;
    }

    public int getSlots() {
        return stacks.size();
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        ItemStack previous = stacks.get(slot);
        stacks.set(slot, stack);
        IMaidBauble removed = previous.m_41619_() ? null : BaubleManager.getBauble(previous.m_41720_());
        if (removed != null) {
            removed.onTakeOff(maid, previous);
        }
        IMaidBauble added = stack.m_41619_() ? null : BaubleManager.getBauble(stack.m_41720_());
        if (added != null) {
            added.onPutOn(maid, stack);
        }
    }

    /** The worn baubles, as saved with the maid. */
    public ListTag save() {
        ListTag out = new ListTag();
        for (int slot = 0; slot < stacks.size(); slot++) {
            if (!stacks.get(slot).m_41619_()) {
                CompoundTag entry = stacks.get(slot).m_41739_(new CompoundTag());
                entry.m_128405_("Slot", slot);
                out.add(entry);
            }
        }
        return out;
    }

    public void load(ListTag saved) {
        for (int index = 0; index < saved.size(); index++) {
            CompoundTag entry = saved.m_128728_(index);
            stacks.set(entry.m_128451_("Slot"), ItemStack.m_41712_(entry));
        }
    }

    public boolean contains(Item item) {
        return stacks.stream().anyMatch(stack -> stack.is(item));
    }
}
