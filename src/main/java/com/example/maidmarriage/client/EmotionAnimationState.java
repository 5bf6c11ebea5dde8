/*
 * Holds the single emotion animation the client is playing: which maid it belongs to, its name,
 * and the tick window it runs in. Time is measured by a counter that tick advances. start replaces
 * any earlier animation, and the queries answer only for that maid inside the window.
 */
package com.example.maidmarriage.client;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;

public final class EmotionAnimationState {
    private static long clientTick;
    @Nullable
    private static UUID maidUuid;
    private static String animationName = "";
    private static long startTick;
    private static long endTick;

    private EmotionAnimationState() {
    }

    public static void tick(Minecraft minecraft) {
        // The counter advances even while nothing is active, so the windows set by start keep
        // moving forward.
        clientTick++;
        if (minecraft == null || minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            clear();
            return;
        }
        // Ends the animation once its window has passed or once the maid can no longer be found on
        // the client.
        if (maidUuid != null && (clientTick > endTick || ClientEntityLookup.findMaid(maidUuid) == null)) {
            clear();
        }
    }

    public static void start(@Nullable UUID targetMaidUuid, String targetAnimationName, int durationTicks) {
        if (targetMaidUuid == null || targetAnimationName == null || targetAnimationName.isBlank()) {
            clear();
            return;
        }
        maidUuid = targetMaidUuid;
        animationName = targetAnimationName;
        startTick = clientTick;
        // Durations below one become one. For example, a start at tick 100 with a duration of 40
        // gives an end of 140; isActive then holds for ticks 100 through 140 inclusive, and tick
        // clears the animation at 141.
        endTick = startTick + Math.max(1, durationTicks);
    }

    public static boolean isActive(@Nullable UUID targetMaidUuid) {
        return targetMaidUuid != null
                && targetMaidUuid.equals(maidUuid)
                && !animationName.isBlank()
                && clientTick >= startTick
                && clientTick <= endTick;
    }

    public static String animationName(@Nullable UUID targetMaidUuid) {
        return isActive(targetMaidUuid) ? animationName : "";
    }

    public static double elapsedTicks(@Nullable UUID targetMaidUuid) {
        return isActive(targetMaidUuid) ? Math.max(0L, clientTick - startTick) : 0.0D;
    }

    public static void clear() {
        maidUuid = null;
        animationName = "";
        startTick = 0L;
        endTick = 0L;
    }
}
