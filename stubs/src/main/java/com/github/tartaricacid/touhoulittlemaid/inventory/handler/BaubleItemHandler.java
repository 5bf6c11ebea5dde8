// Stand-in for Touhou Little Maid's BaubleItemHandler (not the real class): a maid's bauble slots; putting a
// bound bauble in or taking it out runs its hooks.
package com.github.tartaricacid.touhoulittlemaid.inventory.handler;

import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.BaubleManager;

import net.minecraft.core.NonNullList;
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

    public boolean contains(Item item) {
        return stacks.stream().anyMatch(stack -> stack.is(item));
    }
}
