/*
 * Read-only state of one story session: scene, player, maid, instructionPointer, public variables
 * and a waiting flag, with every reference component required non-null.
 */
package com.example.maidmarriage.api.story;

import com.example.maidmarriage.api.ApiValue;
import com.example.maidmarriage.api.NamespacedId;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public record StorySessionSnapshot(
    StorySessionId sessionId,
    NamespacedId sceneId,
    UUID playerId,
    UUID maidId,
    String instructionPointer,
    Map<String, ApiValue> publicVariables,
    boolean waiting
) {
    public StorySessionSnapshot {
        Objects.requireNonNull(sessionId, "sessionId");
        Objects.requireNonNull(sceneId, "sceneId");
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(maidId, "maidId");
        Objects.requireNonNull(instructionPointer, "instructionPointer");
        // Map.copyOf keeps an unmodifiable copy, so later edits to the caller's map don't show
        // here, and null keys or values throw.
        publicVariables = Map.copyOf(Objects.requireNonNull(publicVariables, "publicVariables"));
    }
}
