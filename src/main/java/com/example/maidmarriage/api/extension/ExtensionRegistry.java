/*
 * Stores extension registrations by ID. Writes are serialized by the synchronized register, which
 * updates an insertion-ordered map and then publishes an immutable copy through a volatile field,
 * so find, require and entries read that copy without locking. After freeze, registration is
 * refused.
 */
package com.example.maidmarriage.api.extension;

import com.example.maidmarriage.api.NamespacedId;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ExtensionRegistry<T> {
    private final Map<NamespacedId, ExtensionRegistration<T>> mutableEntries = new LinkedHashMap<>();
    private final AtomicBoolean frozen = new AtomicBoolean();
    private volatile Map<NamespacedId, ExtensionRegistration<T>> snapshot = Map.of();

    public synchronized void register(ExtensionRegistration<T> registration) {
        Objects.requireNonNull(registration, "registration");
        if (frozen.get()) {
            throw new IllegalStateException("Extension registry is frozen");
        }
        if (mutableEntries.containsKey(registration.id())) {
            throw new DuplicateRegistrationException(registration.id());
        }
        mutableEntries.put(registration.id(), registration);
        // Map.copyOf does not keep the insertion order of mutableEntries, so entries() iterates in
        // an unspecified order.
        snapshot = Map.copyOf(mutableEntries);
    }

    public Optional<ExtensionRegistration<T>> find(NamespacedId id) {
        return Optional.ofNullable(snapshot.get(Objects.requireNonNull(id, "id")));
    }

    public ExtensionRegistration<T> require(NamespacedId id) {
        // Unlike find, an unknown ID throws IllegalArgumentException.
        return find(id).orElseThrow(() -> new IllegalArgumentException("Unknown extension ID: " + id));
    }

    public Map<NamespacedId, ExtensionRegistration<T>> entries() { return snapshot; }
    public void freeze() { frozen.set(true); }
    public boolean isFrozen() { return frozen.get(); }
}
