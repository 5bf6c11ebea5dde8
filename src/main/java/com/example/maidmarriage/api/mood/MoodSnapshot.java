/*
 * Immutable per-maid mood reading; maidId, mood and updatedAt must be non-null, while score and
 * fatigue are unchecked ints.
 */
package com.example.maidmarriage.api.mood;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

public record MoodSnapshot(UUID maidId, Mood mood, int score, int fatigue, Instant updatedAt) {
    public MoodSnapshot {
        Objects.requireNonNull(maidId, "maidId");
        Objects.requireNonNull(mood, "mood");
        Objects.requireNonNull(updatedAt, "updatedAt");
    }
}
