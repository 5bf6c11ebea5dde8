// Stand-in for Touhou Little Maid's FavorabilityManager (not the real class): changes a maid's favorability points.
package com.github.tartaricacid.touhoulittlemaid.entity.favorability;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

public class FavorabilityManager {
    private final EntityMaid maid;

    public FavorabilityManager(EntityMaid maid) {
        this.maid = maid;
    }

    public void add(int points) {
        maid.setFavorability(maid.getFavorability() + points);
    }

    public void reduceWithoutLevel(int points) {
        maid.setFavorability(Math.max(0, maid.getFavorability() - points));
    }
}
