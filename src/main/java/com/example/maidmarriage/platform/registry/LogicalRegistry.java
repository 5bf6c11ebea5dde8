/*
 * Pairs a registry id with the class of its values, and rejects null for either one at
 * construction.
 */
package com.example.maidmarriage.platform.registry;

import com.example.maidmarriage.api.NamespacedId;

import java.util.Objects;

/**
 * Describes a registry without binding platform types.
 */
public record LogicalRegistry<T>(NamespacedId id, Class<T> valueType) {
    public LogicalRegistry {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(valueType, "valueType");
    }
}
