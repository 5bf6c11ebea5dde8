/*
 * Read-only result of schema validation, with typed getters for each parameter kind. The
 * constructor is package-private, so code outside this package cannot build one directly.
 */
package com.example.maidmarriage.api.extension;

import com.example.maidmarriage.api.NamespacedId;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public final class ParameterValues {
    private final Map<String, Object> values;

    ParameterValues(Map<String, Object> values) {
        this.values = Map.copyOf(values);
    }

    public boolean contains(String name) { return values.containsKey(name); }
    public Optional<Object> find(String name) { return Optional.ofNullable(values.get(name)); }

    public String stringValue(String name) { return value(name, String.class); }
    public int intValue(String name) { return value(name, Integer.class); }
    public long longValue(String name) { return value(name, Long.class); }
    public double decimalValue(String name) { return value(name, Double.class); }
    public boolean booleanValue(String name) { return value(name, Boolean.class); }
    public NamespacedId idValue(String name) { return value(name, NamespacedId.class); }

    public Map<String, Object> asMap() { return values; }

    /**
     * A missing name throws IllegalArgumentException; a stored value of another type makes the
     * cast throw ClassCastException, as with intValue on a value stored as Long, which can reach
     * here through an unknown parameter kept by a lenient schema.
     */
    private <T> T value(String name, Class<T> type) {
        Object value = values.get(Objects.requireNonNull(name, "name"));
        if (value == null) {
            throw new IllegalArgumentException("Missing validated parameter: " + name);
        }
        return type.cast(value);
    }
}
