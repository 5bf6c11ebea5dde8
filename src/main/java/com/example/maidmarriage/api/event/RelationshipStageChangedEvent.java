/*
 * Immutable event recording a player–maid relationship moving from one stage to another at a given
 * instant; eventType returns the fixed TYPE constant.
 */
package com.example.maidmarriage.api.event;

import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.api.relationship.RelationshipStage;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

public record RelationshipStageChangedEvent(
    UUID playerId,
    UUID maidId,
    RelationshipStage previousStage,
    RelationshipStage currentStage,
    Instant occurredAt
) implements HeartPactEvent {
    public static final NamespacedId TYPE = NamespacedId.parse("maidmarriage:relationship_stage_changed");

    /**
     * Every component is required, so both the previous and current stage must be given; equal
     * stages are accepted.
     */
    public RelationshipStageChangedEvent {
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(maidId, "maidId");
        Objects.requireNonNull(previousStage, "previousStage");
        Objects.requireNonNull(currentStage, "currentStage");
        Objects.requireNonNull(occurredAt, "occurredAt");
    }

    @Override
    public NamespacedId eventType() {
        return TYPE;
    }
}
