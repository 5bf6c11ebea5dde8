/*
 * Holds a compiled story: a format version of at least 1, an entry scene id, and a map of scenes.
 * The constructor requires the entry id to be a key of that map, and every scene must have a
 * non-empty, frozen instruction list.
 */
package com.example.maidmarriage.story.api;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public record StoryProgram(
        int formatVersion,
        StoryId entryScene,
        Map<StoryId, Scene> scenes) {
    public StoryProgram {
        if (formatVersion < 1) {
            throw new IllegalArgumentException("formatVersion must be positive");
        }
        Objects.requireNonNull(entryScene, "entryScene");
        // The map is copied before containsKey, so the entry check runs against the same frozen
        // map the record keeps.
        scenes = Map.copyOf(scenes);
        if (!scenes.containsKey(entryScene)) {
            throw new IllegalArgumentException("Missing entry scene: " + entryScene);
        }
    }

    /**
     * Returns the scene or throws IllegalArgumentException naming the missing id, instead of
     * returning null. Because the map comes from Map.copyOf, a null id makes get throw
     * NullPointerException.
     */
    public Scene requireScene(StoryId id) {
        Scene scene = scenes.get(id);
        if (scene == null) {
            throw new IllegalArgumentException("Unknown scene: " + id);
        }
        return scene;
    }

    public record Scene(StoryId id, List<StoryInstruction> instructions) {
        public Scene {
            Objects.requireNonNull(id, "id");
            instructions = List.copyOf(instructions);
            if (instructions.isEmpty()) {
                throw new IllegalArgumentException("Scene cannot be empty: " + id);
            }
        }
    }
}
