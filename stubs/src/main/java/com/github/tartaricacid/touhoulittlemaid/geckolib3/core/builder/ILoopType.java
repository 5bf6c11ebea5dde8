// Stand-in for geckolib3's ILoopType as embedded in Touhou Little Maid (not the real interface).
package com.github.tartaricacid.touhoulittlemaid.geckolib3.core.builder;

public interface ILoopType {
    boolean isRepeatingAfterEnd();

    enum EDefaultLoopTypes implements ILoopType {
        LOOP(true),
        PLAY_ONCE(false),
        HOLD_ON_LAST_FRAME(false);

        private final boolean repeating;

        EDefaultLoopTypes(boolean repeating) {
            this.repeating = repeating;
        }

        @Override
        public boolean isRepeatingAfterEnd() {
            return repeating;
        }
    }
}
