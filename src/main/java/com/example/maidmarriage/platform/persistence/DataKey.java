/*
 * Defines a typed, versioned key for player data and checks it when built. The id, type, default
 * factory and codec must all be non-null, and the version must be at least 1. The factory is
 * called once to prove it yields a non-null instance of the declared type.
 */
package com.example.maidmarriage.platform.persistence;

import com.example.maidmarriage.api.NamespacedId;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Versioned lookup definition for player data, with its default value and codec.
 */
public record DataKey<T>(
        NamespacedId id,
        int dataVersion,
        Class<T> type,
        Supplier<T> defaultFactory,
        DataCodec<T> codec) {
    public DataKey {
        Objects.requireNonNull(id, "id");
        if (dataVersion < 1) {
            throw new IllegalArgumentException("dataVersion must be at least 1");
        }
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(defaultFactory, "defaultFactory");
        Objects.requireNonNull(codec, "codec");

        // The sampled value is only checked and then dropped. A factory that returns null or a
        // value of the wrong class fails here, when the key is created, rather than later when
        // data is read.
        T defaultValue = Objects.requireNonNull(defaultFactory.get(), "defaultFactory result");
        if (!type.isInstance(defaultValue)) {
            throw new IllegalArgumentException("Default value does not match data key type: " + id);
        }
    }
}
