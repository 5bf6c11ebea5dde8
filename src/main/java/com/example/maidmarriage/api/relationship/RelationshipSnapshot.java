/*
 * Immutable relationship reading between one player and one maid; its constructor rejects null
 * ids, stage and updatedAt, while favorability is an unchecked int.
 */
package com.example.maidmarriage.api.relationship;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

public record RelationshipSnapshot(
    UUID playerId,
    UUID maidId,
    int favorability,
    RelationshipStage stage,
    Instant updatedAt
) {
    public RelationshipSnapshot {
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(maidId, "maidId");
        Objects.requireNonNull(stage, "stage");
        Objects.requireNonNull(updatedAt, "updatedAt");
    }
}
