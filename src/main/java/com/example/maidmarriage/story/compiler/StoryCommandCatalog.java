/*
 * Two separate registries of command schemas, one for actions and one for effects, keyed by schema
 * id, so the same id may appear once in each. Registration returns the catalog for chaining, and
 * lookups return null for an unknown id. LinkedHashMap keeps entries in registration order.
 */
package com.example.maidmarriage.story.compiler;

import com.example.maidmarriage.story.api.CommandSchema;
import com.example.maidmarriage.story.api.StoryId;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class StoryCommandCatalog {
    private final Map<StoryId, CommandSchema> actions = new LinkedHashMap<>();
    private final Map<StoryId, CommandSchema> effects = new LinkedHashMap<>();

    public StoryCommandCatalog registerAction(CommandSchema schema) {
        register(actions, schema, "action");
        return this;
    }

    public StoryCommandCatalog registerEffect(CommandSchema schema) {
        register(effects, schema, "effect");
        return this;
    }

    public CommandSchema action(StoryId id) {
        return actions.get(id);
    }

    public CommandSchema effect(StoryId id) {
        return effects.get(id);
    }

    private static void register(Map<StoryId, CommandSchema> destination, CommandSchema schema, String kind) {
        Objects.requireNonNull(schema, "schema");
        // putIfAbsent keeps the first schema, so a duplicate id throws and leaves the existing
        // entry unchanged.
        if (destination.putIfAbsent(schema.id(), schema) != null) {
            throw new IllegalArgumentException("Duplicate " + kind + " schema: " + schema.id());
        }
    }
}
