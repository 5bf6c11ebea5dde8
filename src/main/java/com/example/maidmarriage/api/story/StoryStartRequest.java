/*
 * Input to StoryApi.start naming the scene, player and maid along with initial variables; every
 * component is required non-null.
 */
package com.example.maidmarriage.api.story;

import com.example.maidmarriage.api.ApiValue;
import com.example.maidmarriage.api.NamespacedId;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public record StoryStartRequest(
    NamespacedId sceneId,
    UUID playerId,
    UUID maidId,
    Map<String, ApiValue> initialVariables
) {
    public StoryStartRequest {
        Objects.requireNonNull(sceneId, "sceneId");
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(maidId, "maidId");
        // Copied with Map.copyOf, so later edits to the caller's map don't reach the request, and
        // null keys or values throw.
        initialVariables = Map.copyOf(Objects.requireNonNull(initialVariables, "initialVariables"));
    }
}
