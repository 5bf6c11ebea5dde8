// Stand-in for Touhou Little Maid's SchedulePos (not the real class): the maid's home position.
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import net.minecraft.core.BlockPos;

public class SchedulePos {
    private BlockPos home;

    public void setHomeModeEnable(EntityMaid maid, BlockPos pos) {
        this.home = pos;
    }

    public BlockPos home() {
        return home;
    }
}
