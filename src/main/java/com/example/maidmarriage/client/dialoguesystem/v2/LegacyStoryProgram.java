/*
 * Defines an immutable model of a story program: a program names an entry node that must exist
 * among its blocks, each block holds a non-empty list of instructions, and `inlineText` maps text
 * keys to fallback strings. Instructions form a sealed set of records, so a switch over them can
 * be exhaustive, and every one of them carries a required non-blank `path`. Each compact
 * constructor validates its text fields and replaces null optionals, lists and maps with empty
 * values. Collections are copied and wrapped as unmodifiable, so later edits to the caller's maps
 * or lists do not reach a built program.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public record LegacyStoryProgram(
        String id,
        String entryNode,
        Map<String, Block> blocks,
        Map<String, String> inlineText
) {
    /**
     * The entry check runs on the copied map, so a null `blocks` becomes an empty map and always
     * fails here; any valid program therefore has at least one block.
     */
    public LegacyStoryProgram {
        id = requireText(id, "id");
        entryNode = requireText(entryNode, "entryNode");
        blocks = immutableMap(blocks);
        inlineText = immutableMap(inlineText);
        if (!blocks.containsKey(entryNode)) {
            throw new IllegalArgumentException("Missing entry node: " + entryNode);
        }
    }

    public record Block(String nodeId, List<Instruction> instructions) {
        /**
         * A null instruction list becomes an empty one and is then rejected, so every block has at
         * least one instruction.
         */
        public Block {
            nodeId = requireText(nodeId, "nodeId");
            instructions = immutableList(instructions);
            if (instructions.isEmpty()) {
                throw new IllegalArgumentException("Legacy block cannot be empty: " + nodeId);
            }
        }
    }

    /**
     * Every implementation validates `path` with `requireText`, so `path()` never returns null or
     * a blank string.
     */
    public sealed interface Instruction permits SetPresentation, Text, Choice, SetVariable,
            Invoke, RequestJump, CommitJump, ConditionalJump, End {
        String path();
    }

    public record SetPresentation(Map<String, String> values, String path) implements Instruction {
        public SetPresentation {
            values = immutableMap(values);
            path = requireText(path, "path");
        }
    }

    public record Text(
            String speaker,
            Optional<TextReference> text,
            Optional<TextReference> narration,
            String path
    ) implements Instruction {
        /**
         * A null speaker becomes "", so a narration-only line needs no speaker. At least one of
         * `text` or `narration` must be present. That check runs before `path` is validated, so a
         * record with neither reports the reference error first.
         */
        public Text {
            speaker = speaker == null ? "" : speaker;
            text = text == null ? Optional.empty() : text;
            narration = narration == null ? Optional.empty() : narration;
            if (text.isEmpty() && narration.isEmpty()) {
                throw new IllegalArgumentException("Text requires dialogue or narration reference");
            }
            path = requireText(path, "path");
        }
    }

    public record Choice(
            Optional<Text> prompt,
            List<Option> options,
            String path
    ) implements Instruction {
        /**
         * The prompt is optional, but the option list is not; a null list is treated as empty and
         * rejected.
         */
        public Choice {
            prompt = prompt == null ? Optional.empty() : prompt;
            options = immutableList(options);
            path = requireText(path, "path");
            if (options.isEmpty()) {
                throw new IllegalArgumentException("Choice requires at least one option");
            }
        }

        public record Option(
                String id,
                TextReference title,
                Optional<TextReference> description,
                LegacyCondition condition,
                List<Instruction> continuation,
                String path
        ) {
            /**
             * Only `title` is mandatory among the references. An empty `continuation` is allowed.
             */
            public Option {
                id = requireText(id, "id");
                Objects.requireNonNull(title, "title");
                description = description == null ? Optional.empty() : description;
                // Options built without a condition get `LegacyCondition.Always.INSTANCE` rather
                // than null.
                condition = condition == null ? LegacyCondition.Always.INSTANCE : condition;
                continuation = immutableList(continuation);
                path = requireText(path, "path");
            }
        }
    }

    public record SetVariable(String name, String value, String path) implements Instruction {
        public SetVariable {
            name = requireText(name, "name");
            // A null value is stored as "", so `value()` is never null, although it may be empty.
            value = value == null ? "" : value;
            path = requireText(path, "path");
        }
    }

    public record Invoke(
            InvocationKind kind,
            String id,
            Map<String, String> arguments,
            String path
    ) implements Instruction {
        public Invoke {
            Objects.requireNonNull(kind, "kind");
            id = requireText(id, "id");
            arguments = immutableMap(arguments);
            path = requireText(path, "path");
        }
    }

    public record RequestJump(String targetNode, String path) implements Instruction {
        public RequestJump {
            targetNode = requireText(targetNode, "targetNode");
            path = requireText(path, "path");
        }
    }

    public record CommitJump(String fallbackNode, boolean endWhenBlank, String path)
            implements Instruction {
        /**
         * Unlike `RequestJump.targetNode`, the fallback may be blank; null is normalized to "".
         */
        public CommitJump {
            fallbackNode = fallbackNode == null ? "" : fallbackNode;
            path = requireText(path, "path");
        }
    }

    public record ConditionalJump(
            List<Case> cases,
            String fallbackNode,
            boolean preferRequestedJump,
            String path
    ) implements Instruction {
        /**
         * An empty case list and a blank fallback are both accepted; only `path` is required.
         */
        public ConditionalJump {
            cases = immutableList(cases);
            fallbackNode = fallbackNode == null ? "" : fallbackNode;
            path = requireText(path, "path");
        }

        public record Case(LegacyCondition condition, String targetNode, String path) {
            public Case {
                Objects.requireNonNull(condition, "condition");
                targetNode = requireText(targetNode, "targetNode");
                path = requireText(path, "path");
            }
        }
    }

    public record End(String path) implements Instruction {
        public End {
            path = requireText(path, "path");
        }
    }

    public record TextReference(String key, List<String> placeholders) {
        /**
         * A null placeholder list becomes an empty list.
         */
        public TextReference {
            key = requireText(key, "key");
            placeholders = immutableList(placeholders);
        }
    }

    public enum InvocationKind {
        ACTION,
        EFFECT
    }

    /**
     * Null throws `NullPointerException` with the field name as the message. Whitespace-only text
     * throws `IllegalArgumentException`. Valid values are returned untrimmed.
     */
    private static String requireText(String value, String name) {
        Objects.requireNonNull(value, name);
        if (value.isBlank()) {
            throw new IllegalArgumentException(name + " cannot be blank");
        }
        return value;
    }

    /**
     * The `ArrayList` copy detaches the result from the caller's list before it is wrapped.
     */
    private static <T> List<T> immutableList(List<T> values) {
        return Collections.unmodifiableList(new ArrayList<>(values == null ? List.of() : values));
    }

    /**
     * `LinkedHashMap` keeps the caller's iteration order in the copy.
     */
    private static <K, V> Map<K, V> immutableMap(Map<K, V> values) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(values == null ? Map.of() : values));
    }
}
