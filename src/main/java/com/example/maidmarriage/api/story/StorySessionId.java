/*
 * Non-null UUID wrapper naming a story session; random() builds one from UUID.randomUUID().
 */
package com.example.maidmarriage.api.story;

import java.util.Objects;
import java.util.UUID;

public record StorySessionId(UUID value) {
    public StorySessionId {
        Objects.requireNonNull(value, "value");
    }

    public static StorySessionId random() {
        return new StorySessionId(UUID.randomUUID());
    }
}
