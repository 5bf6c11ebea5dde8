package com.example.maidmarriage.rhythm;

import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Rhythm sessions a player plays with a maid rather than with another player. That minigame is not part of this
 * project, so no such session is ever open.
 */
public final class RomanceRhythmSync {
    private RomanceRhythmSync() {
    }

    @Nullable
    public static Object peek(UUID playerId) {
        return null;
    }
}
