/*
 * Names an interaction for one player and one maid. All components must be non-null, and the
 * arguments are stored as an unmodifiable copy, so later edits to the caller's map do not show
 * through.
 */
package com.example.maidmarriage.api.interaction;

import com.example.maidmarriage.api.ApiValue;
import com.example.maidmarriage.api.NamespacedId;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public record InteractionRequest(
        NamespacedId interactionId,
        UUID playerId,
        UUID maidId,
        Map<String, ApiValue> arguments) {
    public InteractionRequest {
        Objects.requireNonNull(interactionId, "interactionId");
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(maidId, "maidId");
        arguments = Map.copyOf(Objects.requireNonNull(arguments, "arguments"));
    }
}
