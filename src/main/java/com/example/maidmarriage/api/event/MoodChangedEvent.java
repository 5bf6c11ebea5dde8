/*
 * Immutable event recording a maid's mood moving from one mood and score to another at a given
 * instant; eventType returns the TYPE constant.
 */
package com.example.maidmarriage.api.event;

import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.api.mood.Mood;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

public record MoodChangedEvent(
    UUID maidId,
    Mood previousMood,
    Mood currentMood,
    int previousScore,
    int currentScore,
    Instant occurredAt
) implements HeartPactEvent {
    public static final NamespacedId TYPE = NamespacedId.parse("maidmarriage:mood_changed");

    /**
     * The scores are primitives, so only the object components are null-checked, and no range is
     * enforced on either score.
     */
    public MoodChangedEvent {
        Objects.requireNonNull(maidId, "maidId");
        Objects.requireNonNull(previousMood, "previousMood");
        Objects.requireNonNull(currentMood, "currentMood");
        Objects.requireNonNull(occurredAt, "occurredAt");
    }

    @Override
    public NamespacedId eventType() {
        return TYPE;
    }
}
