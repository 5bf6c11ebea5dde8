/*
 * Holds one program and one bindings registry shared by every session it creates, and keeps the
 * sessions in a concurrent map keyed by id. Sessions are looked up, counted and removed by id.
 * Removing a session drops only this runtime's reference to it.
 */
package com.example.maidmarriage.story.runtime;

import com.example.maidmarriage.story.api.StoryProgram;
import com.example.maidmarriage.story.api.StoryValue;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** 共享一份 StoryProgram 的 session 管理入口。 */
public final class StoryRuntime {

    private final StoryProgram program;
    private final StoryRuntimeBindings bindings;
    private final ConcurrentHashMap<String, StorySession> sessions = new ConcurrentHashMap<>();

    public StoryRuntime(StoryProgram program, StoryRuntimeBindings bindings) {
        this.program = Objects.requireNonNull(program, "program");
        this.bindings = Objects.requireNonNull(bindings, "bindings");
    }

    public StorySession createSession(String sessionId) {
        return createSession(sessionId, Map.of());
    }

    public StorySession createSession(
            String sessionId, Map<String, StoryValue> initialVariables) {
        Objects.requireNonNull(sessionId, "sessionId");
        // The session is built before the atomic putIfAbsent, so on a duplicate id the newly built
        // one is discarded and the first registered session stays.
        StorySession session = new StorySession(
                sessionId, program, bindings, initialVariables);
        StorySession existing = sessions.putIfAbsent(sessionId, session);
        if (existing != null) {
            throw new IllegalArgumentException(
                    "Story session already exists: " + sessionId);
        }
        return session;
    }

    public Optional<StorySession> session(String sessionId) {
        // ConcurrentHashMap rejects null keys, so a null id throws NullPointerException here and
        // in removeSession.
        return Optional.ofNullable(sessions.get(sessionId));
    }

    public boolean removeSession(String sessionId) {
        return sessions.remove(sessionId) != null;
    }

    public int sessionCount() { return sessions.size(); }
}
