/*
 * Touhou Little Maid's extension hook for this mod. It hands the task-data register to
 * ModTaskData, and binds the growth-pause hairpin item to its bauble behaviour through the bauble
 * manager.
 */
package com.example.maidmarriage.compat;

import com.example.maidmarriage.compat.bauble.GrowthPauseHairpinBauble;
import com.example.maidmarriage.data.ModTaskData;
import com.example.maidmarriage.init.ModItems;
import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.BaubleManager;

/** HeartPact's Touhou Little Maid extension, found and called by Touhou Little Maid during its setup. */
@LittleMaidExtension
public final class HeartPactLittleMaidExtension implements ILittleMaid {
    @Override
    public void registerTaskData(TaskDataRegister register) {
        // Every task-data registration is left to ModTaskData.
        ModTaskData.register(register);
    }

    @Override
    public void bindMaidBauble(BaubleManager manager) {
        // get() resolves the registered hairpin item when this method runs.
        manager.bind(ModItems.GROWTH_PAUSE_HAIRPIN.get(), new GrowthPauseHairpinBauble());
    }
}
