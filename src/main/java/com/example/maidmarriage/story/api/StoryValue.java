/*
 * Models the four kinds of story value: boolean, decimal number, string and a single null. It
 * offers typed accessors that throw IllegalStateException naming the actual kind. Static of
 * factories wrap Java booleans, longs and strings.
 */
package com.example.maidmarriage.story.api;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Value used by story expressions and instructions.
 */
public sealed interface StoryValue {
    /**
     * Each require method pattern-matches its own variant. For example, requireNumber on
     * StringValue("a") throws "Expected number but got string".
     */
    default boolean requireBoolean() {
        if (this instanceof BooleanValue value) {
            return value.value();
        }
        throw new IllegalStateException("Expected boolean but got " + typeName());
    }

    default BigDecimal requireNumber() {
        if (this instanceof NumberValue value) {
            return value.value();
        }
        throw new IllegalStateException("Expected number but got " + typeName());
    }

    default String requireString() {
        if (this instanceof StringValue value) {
            return value.value();
        }
        throw new IllegalStateException("Expected string but got " + typeName());
    }

    /**
     * The sealed interface permits only the four nested types, so the fall-through "null" is
     * reached only by NullValue.INSTANCE.
     */
    default String typeName() {
        if (this instanceof BooleanValue) {
            return "boolean";
        }
        if (this instanceof NumberValue) {
            return "number";
        }
        if (this instanceof StringValue) {
            return "string";
        }
        return "null";
    }

    record BooleanValue(boolean value) implements StoryValue {
    }

    /**
     * Record equality uses BigDecimal.equals, which compares scale as well as value, so
     * NumberValue of 1.0 and of 1 are not equal.
     */
    record NumberValue(BigDecimal value) implements StoryValue {
        public NumberValue {
            Objects.requireNonNull(value, "value");
        }

        /**
         * A long becomes a BigDecimal with scale 0. For example, 5 becomes 5, not 5.0.
         */
        public NumberValue(long value) {
            this(BigDecimal.valueOf(value));
        }
    }

    record StringValue(String value) implements StoryValue {
        public StringValue {
            Objects.requireNonNull(value, "value");
        }
    }

    /**
     * An enum singleton, so every null story value is the same instance and can be compared with
     * ==.
     */
    enum NullValue implements StoryValue {
        INSTANCE
    }

    static StoryValue of(boolean value) {
        return new BooleanValue(value);
    }

    static StoryValue of(long value) {
        return new NumberValue(value);
    }

    static StoryValue of(String value) {
        return new StringValue(value);
    }
}
