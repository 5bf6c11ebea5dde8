/*
 * Defines the closed set of steps a legacy story session emits: a dialogue line, a choice menu, an
 * external operation, a wait on an operation's status, or completion. Because the interface is
 * sealed, callers can match against exactly these five permitted kinds. Dialogue and Choices turn
 * null optionals into Optional.empty(), and the records copy their collections into unmodifiable
 * ones.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

import com.example.maidmarriage.story.api.StoryId;
import com.example.maidmarriage.story.api.StoryValue;
import com.example.maidmarriage.story.runtime.OperationHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** One step emitted by a legacy story session. */
public sealed interface LegacySessionFrame {
    record Dialogue(String speaker, Optional<String> textKey, Optional<String> narrationKey,
                    Map<String, String> presentation) implements LegacySessionFrame {
        /**
         * A null speaker becomes "". The presentation map must not be null, because the helper
         * passes it straight to the LinkedHashMap constructor.
         */
        public Dialogue {
            speaker = speaker == null ? "" : speaker;
            textKey = textKey == null ? Optional.empty() : textKey;
            narrationKey = narrationKey == null ? Optional.empty() : narrationKey;
            presentation = immutableMap(presentation);
        }
    }

    record Choices(Optional<Dialogue> prompt, List<Option> options) implements LegacySessionFrame {
        public Choices {
            prompt = prompt == null ? Optional.empty() : prompt;
            // The options list must be non-null. The copy keeps the original order of the choices.
            options = Collections.unmodifiableList(new ArrayList<>(options));
        }

        public record Option(String id, String titleKey, Optional<String> descriptionKey) {
            public Option {
                descriptionKey = descriptionKey == null ? Optional.empty() : descriptionKey;
            }
        }
    }

    record Operation(LegacyStoryProgram.InvocationKind kind, StoryId id, Map<String, StoryValue> arguments,
                     OperationHandle handle) implements LegacySessionFrame {
        public Operation {
            // The arguments are copied in their original order. The kind, id and handle are stored
            // exactly as given.
            arguments = Collections.unmodifiableMap(new LinkedHashMap<>(arguments));
        }
    }

    record Waiting(OperationHandle.Status status) implements LegacySessionFrame {
    }

    /**
     * A single-constant enum means completion is one shared value that can be compared with ==.
     */
    enum Completed implements LegacySessionFrame {
        INSTANCE
    }

    /**
     * Unlike the helper in the scenario document, this one applies no null default.
     */
    private static <K, V> Map<K, V> immutableMap(Map<K, V> values) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }
}
