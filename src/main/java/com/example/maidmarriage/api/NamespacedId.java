/*
 * An immutable namespace:path id, checked when built and ordered by namespace then path. parse
 * splits text at the first colon, and the constructor validates both halves.
 */
package com.example.maidmarriage.api;

import java.util.Objects;

/** Namespaced identifier ({@code namespace:path}) validated like a resource location. */
public record NamespacedId(String namespace, String path) implements Comparable<NamespacedId> {
    public NamespacedId {
        Objects.requireNonNull(namespace, "namespace");
        Objects.requireNonNull(path, "path");
        // valid returns true for an empty string, so emptiness is tested on its own; only the path
        // may contain '/'.
        if (namespace.isEmpty() || !valid(namespace, false)) {
            throw new IllegalArgumentException("Invalid namespace '" + namespace + "'");
        }
        if (path.isEmpty() || !valid(path, true)) {
            throw new IllegalArgumentException("Invalid path '" + path + "' in namespace '" + namespace + "'");
        }
    }

    /**
     * Text without a colon is rejected before construction. Because the split is at the first
     * colon, "a:b:c" gives the path "b:c", which fails because ':' is not an allowed character;
     * ":x" fails on its empty namespace.
     */
    public static NamespacedId parse(String value) {
        Objects.requireNonNull(value, "value");
        int separator = value.indexOf(':');
        if (separator < 0) {
            throw new IllegalArgumentException("Expected namespace:path but got '" + value + "'");
        }
        return new NamespacedId(value.substring(0, separator), value.substring(separator + 1));
    }

    private static boolean valid(String text, boolean allowSlash) {
        for (int index = 0; index < text.length(); index++) {
            char c = text.charAt(index);
            // Only lowercase ASCII letters, digits, '_', '-' and '.' pass, so "Maid:x" is rejected
            // for its capital letter.
            boolean allowed = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.' || (allowSlash && c == '/');
            if (!allowed) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int compareTo(NamespacedId other) {
        // Both parts compare by String.compareTo, so "a:z" sorts before "b:a".
        int result = namespace.compareTo(other.namespace);
        return result != 0 ? result : path.compareTo(other.path);
    }

    @Override
    public String toString() {
        return namespace + ':' + path;
    }
}
