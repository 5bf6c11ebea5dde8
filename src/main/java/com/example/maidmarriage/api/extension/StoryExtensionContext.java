/*
 * Gives extensions the current story session, its player, the maid when one is present, and named
 * variables held as API values.
 */
package com.example.maidmarriage.api.extension;

import com.example.maidmarriage.api.ApiValue;
import com.example.maidmarriage.api.story.StorySessionId;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public interface StoryExtensionContext {
    StorySessionId sessionId();
    UUID playerId();
    Optional<UUID> maidId();
    Map<String, ApiValue> variables();
}
