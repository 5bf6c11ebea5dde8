/*
 * Packages everything produced by compiling one legacy scenario: the lowered program, the locale
 * text table, variable types, invocations, per-choice conditions and diagnostics. It also starts
 * sessions over that data. The constructor copies each collection into an unmodifiable one in the
 * same iteration order, while program and textTable are stored as given.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

import com.example.maidmarriage.story.api.StoryExpression;
import com.example.maidmarriage.story.api.StoryProgram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Immutable result of compiling one legacy scenario.
 */
public record LegacyStoryBundle(
        StoryProgram program,
        LegacyLocaleTextTable textTable,
        Map<String, LegacyStoryLowerer.VariableType> variableTypes,
        Set<LegacyStoryLowerer.Invocation> invocations,
        Map<Integer, Map<String, StoryExpression>> choiceConditions,
        List<LegacyDiagnostic> diagnostics
) {
    public LegacyStoryBundle {
        variableTypes = Collections.unmodifiableMap(new LinkedHashMap<>(variableTypes));
        invocations = Collections.unmodifiableSet(new LinkedHashSet<>(invocations));
        // The conditions are copied two levels deep. Each inner map gets its own unmodifiable
        // copy, so the bundle holds no live view of the caller's maps.
        Map<Integer, Map<String, StoryExpression>> copiedConditions = new LinkedHashMap<>();
        choiceConditions.forEach((index, conditions) ->
                copiedConditions.put(index, Collections.unmodifiableMap(new LinkedHashMap<>(conditions))));
        choiceConditions = Collections.unmodifiableMap(copiedConditions);
        diagnostics = Collections.unmodifiableList(new ArrayList<>(diagnostics));
    }

    /**
     * Each call builds a new adapter that receives this same bundle together with its own session
     * id, initial variables and handler.
     */
    public LegacyStorySessionAdapter createSession(
            String sessionId,
            Map<String, String> initialVariables,
            LegacyStorySessionAdapter.ExternalInvocationHandler handler
    ) {
        return new LegacyStorySessionAdapter(sessionId, this, initialVariables, handler);
    }
}
