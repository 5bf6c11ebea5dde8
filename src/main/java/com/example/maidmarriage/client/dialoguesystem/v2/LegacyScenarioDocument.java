/*
 * Holds a parsed legacy scenario as a tree of records: the document maps node keys to nodes, and
 * each node carries a prompt, spoken lines, choices, conditional branches, events, an action and a
 * next target. Every compact constructor sends its fields through the three shared helpers at the
 * bottom. As a result, null strings read as "" and null collections read as empty. Each list or
 * map is also a fresh unmodifiable copy, so later changes to the caller's collection never show
 * through the record.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Legacy JSON scenario model; missing strings become empty and collections are copied immutably. */
public record LegacyScenarioDocument(String id, String start, Map<String, Node> nodes) {
    /**
     * The id and start fields default to "". The nodes map keeps the iteration order of the map
     * that was passed in.
     */
    public LegacyScenarioDocument {
        id = safe(id);
        start = safe(start);
        nodes = immutableMap(nodes);
    }

    public record Node(String type, Prompt prompt, List<Line> lines, List<Choice> choices, List<Branch> branches,
                       List<Event> events, String action, String next) {
        public Node {
            type = safe(type);
            // A missing prompt becomes Prompt.empty(), so node.prompt() never returns null.
            prompt = prompt == null ? Prompt.empty() : prompt;
            lines = immutableList(lines);
            choices = immutableList(choices);
            branches = immutableList(branches);
            events = immutableList(events);
            action = safe(action);
            next = safe(next);
        }
    }

    public record Prompt(String speaker, String text, String narration, String portrait, String expression,
                         String animation, List<Event> events) {
        public Prompt {
            speaker = safe(speaker);
            text = safe(text);
            narration = safe(narration);
            portrait = safe(portrait);
            expression = safe(expression);
            animation = safe(animation);
            events = immutableList(events);
        }

        /**
         * This equals what the constructor would produce from all-null arguments: six empty
         * strings and an empty events list.
         */
        public static Prompt empty() {
            return new Prompt("", "", "", "", "", "", List.of());
        }
    }

    public record Line(String speaker, String text, String narration, String portrait, String expression,
                       String animation, List<Event> events) {
        public Line {
            speaker = safe(speaker);
            text = safe(text);
            narration = safe(narration);
            portrait = safe(portrait);
            expression = safe(expression);
            animation = safe(animation);
            events = immutableList(events);
        }
    }

    public record Choice(String id, String title, String description, String next, String action, String condition,
                         String portrait, String expression, String animation, List<Event> events) {
        /**
         * A missing condition or next target reads as "" rather than null, so callers can test
         * isBlank() directly.
         */
        public Choice {
            id = safe(id);
            title = safe(title);
            description = safe(description);
            next = safe(next);
            action = safe(action);
            condition = safe(condition);
            portrait = safe(portrait);
            expression = safe(expression);
            animation = safe(animation);
            events = immutableList(events);
        }
    }

    public record Branch(String condition, String next) {
        public Branch {
            condition = safe(condition);
            next = safe(next);
        }
    }

    public record Event(String when, String type, String target, String value, String next,
                        Map<String, String> params) {
        /**
         * The params map is copied in its original key order, and a null map becomes empty.
         */
        public Event {
            when = safe(when);
            type = safe(type);
            target = safe(target);
            value = safe(value);
            next = safe(next);
            params = immutableMap(params);
        }
    }

    /**
     * This is the single null-to-empty rule that every string field in this file relies on.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * The list is copied before it is wrapped. Wrapping alone would give a view that still
     * reflects later edits to the argument. Elements are copied as they are, including any null
     * entries.
     */
    private static <T> List<T> immutableList(List<T> values) {
        return Collections.unmodifiableList(new ArrayList<>(values == null ? List.of() : values));
    }

    /**
     * The map is copied into a LinkedHashMap, so the source's iteration order survives. A null
     * input yields an empty map.
     */
    private static <K, V> Map<K, V> immutableMap(Map<K, V> values) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(values == null ? Map.of() : values));
    }
}
