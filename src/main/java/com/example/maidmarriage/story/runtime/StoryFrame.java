/*
 * A closed set of frame kinds: a dialogue line, a list of choices, an action or effect operation
 * with its handle, a wait on a status, and a single completed value. Compact constructors copy
 * maps and lists into unmodifiable ones, which also rejects null collections, keys and values.
 */
package com.example.maidmarriage.story.runtime;

import com.example.maidmarriage.story.api.StoryId;
import com.example.maidmarriage.story.api.StoryValue;

import java.util.List;
import java.util.Map;

/** 当前 session 暴露给内容层渲染的展示帧。 */
public sealed interface StoryFrame {

    record Dialogue(
            String speaker,
            String textKey,
            boolean narration,
            Map<String, StoryValue> presentation) implements StoryFrame {
        public Dialogue { presentation = Map.copyOf(presentation); }
    }

    record Choices(List<Option> options) implements StoryFrame {
        public record Option(String id, String textKey) {
        }

        public Choices { options = List.copyOf(options); }
    }

    record Operation(
            Kind kind,
            StoryId id,
            Map<String, StoryValue> arguments,
            OperationHandle handle) implements StoryFrame {

        public enum Kind { ACTION, EFFECT }

        public Operation { arguments = Map.copyOf(arguments); }
    }

    record Waiting(OperationHandle.Status status) implements StoryFrame {
    }

    /**
     * An enum with one constant gives a single shared completed frame that can be compared with
     * ==.
     */
    enum Completed implements StoryFrame { INSTANCE }
}
