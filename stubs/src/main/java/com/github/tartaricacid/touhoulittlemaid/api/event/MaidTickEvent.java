// Stand-in for Touhou Little Maid's MaidTickEvent (not the real class): posted on the Forge bus every maid tick.
package com.github.tartaricacid.touhoulittlemaid.api.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraftforge.eventbus.api.Event;

public class MaidTickEvent extends Event {
    private final EntityMaid maid;

    public MaidTickEvent(EntityMaid maid) {
        this.maid = maid;
    }

    public EntityMaid getMaid() {
        return maid;
    }
}
