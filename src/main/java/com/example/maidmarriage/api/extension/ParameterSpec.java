/*
 * Defines one named, typed parameter with an optional required flag, default and custom
 * constraint. The Builder gathers settings and the private constructor checks them all on build;
 * validate then reports the first problem with a value as a message instead of throwing, which
 * ParameterSchema collects.
 */
package com.example.maidmarriage.api.extension;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public final class ParameterSpec {
    private final String name;
    private final ParameterType type;
    private final boolean required;
    private final Object defaultValue;
    private final Predicate<Object> constraint;
    private final String constraintDescription;

    private ParameterSpec(Builder builder) {
        this.name = requireName(builder.name);
        this.type = Objects.requireNonNull(builder.type, "type");
        this.required = builder.required;
        this.defaultValue = builder.defaultValue;
        this.constraint = Objects.requireNonNull(builder.constraint, "constraint");
        this.constraintDescription = Objects.requireNonNull(builder.constraintDescription, "constraintDescription");
        // Required and default exclude each other, since a default is used only when an optional
        // parameter is missing.
        if (required && defaultValue != null) {
            throw new IllegalArgumentException("Required parameter cannot define a default: " + name);
        }
        // The default passes the same type and constraint check as input, so a bad default fails
        // at build time with IllegalArgumentException. Example: builder("count",
        // INTEGER).defaultValue(5L) throws because a Long is not an Integer.
        if (defaultValue != null) {
            validateValue(defaultValue);
        }
    }

    public static Builder builder(String name, ParameterType type) {
        return new Builder(name, type);
    }

    public String name() { return name; }
    public ParameterType type() { return type; }
    public boolean required() { return required; }
    public Optional<Object> defaultValue() { return Optional.ofNullable(defaultValue); }

    Optional<String> validate(Object value) {
        // Type is checked before the constraint, so within this method the constraint predicate
        // only sees values of the declared Java type.
        if (!type.accepts(value)) {
            return Optional.of("parameter '" + name + "' must be " + type + ", got " + value.getClass().getSimpleName());
        }
        if (!constraint.test(value)) {
            return Optional.of("parameter '" + name + "' violates constraint: " + constraintDescription);
        }
        return Optional.empty();
    }

    private void validateValue(Object value) {
        validate(value).ifPresent(message -> { throw new IllegalArgumentException(message); });
    }

    private static String requireName(String value) {
        Objects.requireNonNull(value, "name");
        // Names must start with a lowercase ASCII letter followed by letters, digits or
        // underscores: "maxCount" and "max_count" pass, "Max" and "2x" fail.
        if (!value.matches("[a-z][a-zA-Z0-9_]*")) {
            throw new IllegalArgumentException("Invalid parameter name: " + value);
        }
        return value;
    }

    public static final class Builder {
        private final String name;
        private final ParameterType type;
        private boolean required;
        private Object defaultValue;
        /**
         * Without constrainedBy, every value of the right type is accepted.
         */
        private Predicate<Object> constraint = ignored -> true;
        private String constraintDescription = "custom constraint";

        private Builder(String name, ParameterType type) {
            this.name = name;
            this.type = type;
        }

        public Builder required() {
            this.required = true;
            return this;
        }

        public Builder defaultValue(Object value) {
            this.defaultValue = Objects.requireNonNull(value, "value");
            return this;
        }

        public Builder constrainedBy(Predicate<Object> predicate, String description) {
            this.constraint = Objects.requireNonNull(predicate, "predicate");
            this.constraintDescription = Objects.requireNonNull(description, "description");
            return this;
        }

        public ParameterSpec build() {
            return new ParameterSpec(this);
        }
    }
}
