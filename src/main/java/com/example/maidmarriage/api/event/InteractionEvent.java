/*
 * Immutable event reporting the outcome of one interaction between a player and a maid, named by
 * an interaction ID; every component must be non-null, and eventType returns the shared TYPE
 * constant.
 */
package com.example.maidmarriage.api.event;

import com.example.maidmarriage.api.NamespacedId;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

public record InteractionEvent(
    NamespacedId interactionId,
    UUID playerId,
    UUID maidId,
    Outcome outcome,
    Instant occurredAt
) implements HeartPactEvent {
    public static final NamespacedId TYPE = NamespacedId.parse("maidmarriage:interaction");

    /**
     * Outcomes cover both the start of an interaction and the ways it can end.
     */
    public enum Outcome { STARTED, COMPLETED, REJECTED, CANCELLED, FAILED }

    public InteractionEvent {
        Objects.requireNonNull(interactionId, "interactionId");
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(maidId, "maidId");
        Objects.requireNonNull(outcome, "outcome");
        Objects.requireNonNull(occurredAt, "occurredAt");
    }

    @Override
    public NamespacedId eventType() {
        return TYPE;
    }
}
