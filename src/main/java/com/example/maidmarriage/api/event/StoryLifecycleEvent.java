/*
 * Immutable event for one lifecycle phase of a story session playing a given scene, such as start,
 * suspension, resumption or one of three endings; all components must be non-null.
 */
package com.example.maidmarriage.api.event;

import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.api.story.StorySessionId;

import java.time.Instant;
import java.util.Objects;

public record StoryLifecycleEvent(StorySessionId sessionId, NamespacedId sceneId, Phase phase, Instant occurredAt)
        implements HeartPactEvent {

    public enum Phase { STARTED, SUSPENDED, RESUMED, COMPLETED, CANCELLED, FAILED }
    public static final NamespacedId TYPE = NamespacedId.parse("maidmarriage:story_lifecycle");

    public StoryLifecycleEvent {
        Objects.requireNonNull(sessionId, "sessionId");
        Objects.requireNonNull(sceneId, "sceneId");
        Objects.requireNonNull(phase, "phase");
        Objects.requireNonNull(occurredAt, "occurredAt");
    }

    @Override
    public NamespacedId eventType() {
        // One type ID covers every phase, so consumers tell phases apart by phase().
        return TYPE;
    }
}
