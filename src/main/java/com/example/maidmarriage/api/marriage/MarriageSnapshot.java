/*
 * Immutable view of one player–maid marriage record. Its constructor rejects null ids, status and
 * updatedAt, and requires marriedAt only when status is MARRIED, otherwise throwing
 * IllegalArgumentException.
 */
package com.example.maidmarriage.api.marriage;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public record MarriageSnapshot(UUID playerId, UUID maidId, MarriageStatus status, Instant updatedAt, Instant marriedAt) {
    public MarriageSnapshot {
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(maidId, "maidId");
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(updatedAt, "updatedAt");
        if (status == MarriageStatus.MARRIED && marriedAt == null) {
            throw new IllegalArgumentException("marriedAt is required for married relationships");
        }
    }

    /**
     * Wraps marriedAt, which may be null for any non-MARRIED status.
     */
    public Optional<Instant> marriedAtIfPresent() {
        return Optional.ofNullable(marriedAt);
    }
}
