package com.example.maidmarriage.data.model;

import java.util.List;
import java.util.Map;

/** A story session as saved in a player's heart-pact data. */
public record StorySessionSaveData(
        String sessionId,
        String playerId,
        String maidId,
        String sceneId,
        int instructionIndex,
        List<?> callStack,
        Map<String, ?> variables,
        String status,
        long expiresAtTick) {
}
