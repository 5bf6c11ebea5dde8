/*
 * Bundles an id, a runtime type, a lifecycle scope, a validator and a default value into one typed
 * configuration key. The constructor rejects null references and then runs the default through
 * requireValid, the same check any later value must pass, so a bad default fails at construction.
 */
package com.example.maidmarriage.platform.config;

import com.example.maidmarriage.api.NamespacedId;

import java.util.Objects;
import java.util.function.Predicate;

/** Identifies one configuration value in a specific lifecycle scope. */
public final class ConfigKey<T> {
    private final NamespacedId id;
    private final Class<T> type;
    private final ConfigScope scope;
    private final T defaultValue;
    private final Predicate<T> validator;

    public ConfigKey(
            NamespacedId id,
            Class<T> type,
            ConfigScope scope,
            T defaultValue,
            Predicate<T> validator) {
        this.id = Objects.requireNonNull(id, "id");
        this.type = Objects.requireNonNull(type, "type");
        this.scope = Objects.requireNonNull(scope, "scope");
        this.validator = Objects.requireNonNull(validator, "validator");
        // Assigned last because requireValid reads type, validator and id, which must already be
        // set.
        this.defaultValue = requireValid(defaultValue);
    }

    public NamespacedId id() {
        return id;
    }

    public Class<T> type() {
        return type;
    }

    public ConfigScope scope() {
        return scope;
    }

    public T defaultValue() {
        return defaultValue;
    }

    public T requireValid(Object value) {
        // isInstance is false for null, so a null value always fails here with the type message
        // before the validator runs.
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException(
                    "Config " + id + " requires " + type.getSimpleName());
        }
        T typedValue = type.cast(value);
        if (!validator.test(typedValue)) {
            throw new IllegalArgumentException("Config value rejected by validator: " + id);
        }
        return typedValue;
    }
}
