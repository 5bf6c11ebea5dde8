// Stand-in for Touhou Little Maid's ILittleMaid (not the real interface): what an add-on's extension class can
// contribute; Touhou Little Maid calls it during setup.
package com.github.tartaricacid.touhoulittlemaid.api;

import com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.BaubleManager;

public interface ILittleMaid {
    default void registerTaskData(TaskDataRegister register) {
    }

    default void bindMaidBauble(BaubleManager manager) {
    }
}
