/*
 * Per player–maid relationship access: lookup, integer favorability adjustments tagged with a
 * source id, and a boolean check against a RelationshipStage.
 */
package com.example.maidmarriage.api.relationship;

import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.api.OperationResult;

import java.util.Optional;
import java.util.UUID;

public interface RelationshipApi {
    Optional<RelationshipSnapshot> find(UUID playerId, UUID maidId);

    OperationResult adjustFavorability(UUID playerId, UUID maidId, int amount, NamespacedId sourceId);

    boolean hasReached(UUID playerId, UUID maidId, RelationshipStage stage);
}
