/*
 * Declares lookup of a player–maid marriage plus three progression operations, each tagged with a
 * source id and returning an OperationResult.
 */
package com.example.maidmarriage.api.marriage;

import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.api.OperationResult;

import java.util.Optional;
import java.util.UUID;

public interface MarriageApi {
    Optional<MarriageSnapshot> find(UUID playerId, UUID maidId);

    OperationResult propose(UUID playerId, UUID maidId, NamespacedId sourceId);

    OperationResult acceptProposal(UUID playerId, UUID maidId, NamespacedId sourceId);

    OperationResult completeCeremony(UUID playerId, UUID maidId, NamespacedId sourceId);
}
