/*
 * Describes the named parameters an extension accepts and checks raw input against them. A Builder
 * collects specifications, refusing duplicate names, and validate turns an input map into
 * ParameterValues or throws ParameterValidationException listing every problem found.
 */
package com.example.maidmarriage.api.extension;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ParameterSchema {
    /**
     * Shared schema with no parameters that treats any input key as unknown.
     */
    private static final ParameterSchema EMPTY = new ParameterSchema(Map.of(), true);

    private final Map<String, ParameterSpec> specifications;
    private final boolean rejectUnknown;

    private ParameterSchema(Map<String, ParameterSpec> specifications, boolean rejectUnknown) {
        this.specifications = Map.copyOf(specifications);
        this.rejectUnknown = rejectUnknown;
    }

    public static ParameterSchema empty() { return EMPTY; }
    public static Builder builder() { return new Builder(); }

    public Map<String, ParameterSpec> specifications() { return specifications; }

    public ParameterValues validate(Map<String, ?> input) {
        Objects.requireNonNull(input, "input");
        List<String> violations = new ArrayList<>();
        Map<String, Object> validated = new LinkedHashMap<>();

        // In strict mode each unknown key is a violation, sorted by name; in lenient mode unknown
        // keys with non-null values pass through unchecked. Example: input {mood: "x"} without a
        // mood spec yields "unknown parameter 'mood'" strictly, but keeps mood = "x" leniently.
        if (rejectUnknown) {
            input.keySet().stream().filter(name -> !specifications.containsKey(name)).sorted()
                .forEach(name -> violations.add("unknown parameter '" + name + "'"));
        } else {
            input.forEach((name, inputValue) -> { if (!specifications.containsKey(name) && inputValue != null) { validated.put(name, inputValue); } });
        }

        for (ParameterSpec specification : specifications.values()) {
            Object value = input.get(specification.name());
            // A null value counts as missing: required parameters record a violation, optional
            // ones take their default if set, otherwise the name is left out of the result.
            if (value == null) {
                if (specification.required()) {
                    violations.add("missing required parameter '" + specification.name() + "'");
                } else {
                    specification.defaultValue().ifPresent(defaultValue -> validated.put(specification.name(), defaultValue));
                }
                continue;
            }
            // The spec checks type and constraint; a failure adds its message, a pass stores the
            // input value.
            specification.validate(value).ifPresentOrElse(violations::add, () -> validated.put(specification.name(), value));
        }

        // Violations are gathered first, so one exception reports them all.
        if (!violations.isEmpty()) {
            throw new ParameterValidationException(violations);
        }
        return new ParameterValues(validated);
    }

    public static final class Builder {
        private final Map<String, ParameterSpec> specifications = new LinkedHashMap<>();
        /**
         * Schemas stay strict unless allowUnknownParameters is called.
         */
        private boolean rejectUnknown = true;

        public Builder add(ParameterSpec specification) {
            Objects.requireNonNull(specification, "specification");
            ParameterSpec previous = specifications.putIfAbsent(specification.name(), specification);
            if (previous != null) {
                throw new IllegalArgumentException("Duplicate parameter specification: " + specification.name());
            }
            return this;
        }

        public Builder allowUnknownParameters() {
            rejectUnknown = false;
            return this;
        }

        public ParameterSchema build() {
            return new ParameterSchema(specifications, rejectUnknown);
        }
    }
}
