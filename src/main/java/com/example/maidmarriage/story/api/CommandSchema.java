/*
 * Declares a command's id, the expected value type of each named parameter, and whether parameters
 * that are not listed are allowed.
 */
package com.example.maidmarriage.story.api;

import java.util.Map;
import java.util.Objects;

public record CommandSchema(
        StoryId id,
        Map<String, ValueType> parameters,
        boolean allowAdditionalParameters) {
    public CommandSchema {
        Objects.requireNonNull(id, "id");
        // Map.copyOf freezes the map and throws on a null map, key or value.
        parameters = Map.copyOf(parameters);
    }

    public enum ValueType {
        BOOLEAN,
        NUMBER,
        STRING,
        ANY
    }
}
