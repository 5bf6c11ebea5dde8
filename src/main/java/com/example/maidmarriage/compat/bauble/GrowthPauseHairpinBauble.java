package com.example.maidmarriage.compat.bauble;

import com.example.maidmarriage.entity.MaidChildEntity;
import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.world.item.ItemStack;

/**
 * TLM bauble that makes {@link MaidChildEntity} re-evaluate the child
 * lifecycle right away whenever the bauble is put on or taken off.
 */
public final class GrowthPauseHairpinBauble implements IMaidBauble {

    @Override
    public void onPutOn(EntityMaid maid, ItemStack stack) {
        MaidChildEntity.refreshChildLifecycleAfterBaubleChange(maid);
    }

    @Override
    public void onTakeOff(EntityMaid maid, ItemStack stack) {
        MaidChildEntity.refreshChildLifecycleAfterBaubleChange(maid);
    }
}
