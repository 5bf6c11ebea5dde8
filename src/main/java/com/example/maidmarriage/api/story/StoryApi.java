/*
 * Story session lifecycle: start returns a session id that find, choose and cancel take to read or
 * drive it.
 */
package com.example.maidmarriage.api.story;

import com.example.maidmarriage.api.OperationResult;

import java.util.Optional;

public interface StoryApi {
    StorySessionId start(StoryStartRequest request);

    Optional<StorySessionSnapshot> find(StorySessionId sessionId);

    OperationResult choose(StorySessionId sessionId, String choiceId);

    OperationResult cancel(StorySessionId sessionId);
}
