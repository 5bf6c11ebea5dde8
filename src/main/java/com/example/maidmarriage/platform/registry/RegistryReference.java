package com.example.maidmarriage.platform.registry;

import com.example.maidmarriage.api.NamespacedId;

import java.util.Optional;

/**
 * Abstract handle to an entry that may or may not be bound by the current platform.
 */
public interface RegistryReference<T> {
    NamespacedId id();

    boolean isBound();

    Optional<T> value();

    default T requireValue() {
        return value().orElseThrow(() -> new IllegalStateException("Registry entry is not bound: " + id()));
    }
}
