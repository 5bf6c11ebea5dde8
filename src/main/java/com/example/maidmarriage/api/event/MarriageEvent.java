/*
 * Immutable event marking one phase of a marriage between a player and a maid, from ceremony start
 * to completion or cancellation; the constructor rejects null components and eventType always
 * returns TYPE.
 */
package com.example.maidmarriage.api.event;

import com.example.maidmarriage.api.NamespacedId;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

public record MarriageEvent(UUID playerId, UUID maidId, Phase phase, Instant occurredAt)
        implements HeartPactEvent {
    public static final NamespacedId TYPE = NamespacedId.parse("maidmarriage:marriage");

    public enum Phase { CEREMONY_STARTED, VOWS_COMPLETED, RINGS_EXCHANGED, COMPLETED, CANCELLED }

    public MarriageEvent {
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(maidId, "maidId");
        Objects.requireNonNull(phase, "phase");
        Objects.requireNonNull(occurredAt, "occurredAt");
    }

    @Override
    public NamespacedId eventType() {
        return TYPE;
    }
}
