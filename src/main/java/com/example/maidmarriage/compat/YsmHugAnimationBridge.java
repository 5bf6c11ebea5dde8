/*
 * Static hooks taking a maid, for playing and stopping a hug animation; both bodies are empty.
 */
package com.example.maidmarriage.compat;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

public final class YsmHugAnimationBridge {
    private YsmHugAnimationBridge() {
    }

    public static void playHugIfAvailable(EntityMaid maid) {
    }

    public static void stopIfAvailable(EntityMaid maid) {
    }
}
