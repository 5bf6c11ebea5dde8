/*
 * Pins a position in a named source, rejecting a null source and any line or column below one, so
 * positions count from 1.
 */
package com.example.maidmarriage.story.api;

import java.util.Objects;

public record SourceLocation(String source, int line, int column) {
    public SourceLocation {
        Objects.requireNonNull(source, "source");
        if (line < 1 || column < 1) {
            throw new IllegalArgumentException("Line and column must be positive");
        }
    }

    public static SourceLocation unknown() {
        return new SourceLocation("<unknown>", 1, 1);
    }
}
