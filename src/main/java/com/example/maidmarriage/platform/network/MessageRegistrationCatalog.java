/*
 * Collects message registrations by ID until frozen, then serves lookups. Each register call runs
 * under the object's lock and publishes a fresh immutable copy through a volatile field, so find
 * and entries read without locking. After freeze, register throws.
 */
package com.example.maidmarriage.platform.network;

import com.example.maidmarriage.api.NamespacedId;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public final class MessageRegistrationCatalog {
    /**
     * Only this map is written, and only under the lock.
     */
    private final Map<NamespacedId, MessageRegistration<?>> mutableEntries = new LinkedHashMap<>();
    private volatile Map<NamespacedId, MessageRegistration<?>> snapshot = Map.of();
    /**
     * Not volatile, so it is read and written only inside synchronized methods.
     */
    private boolean frozen;

    public synchronized void register(MessageRegistration<?> registration) {
        Objects.requireNonNull(registration, "registration");
        if (frozen) {
            throw new IllegalStateException("Message registration catalog is frozen");
        }
        // Without this check, put would silently replace the first registration.
        if (mutableEntries.containsKey(registration.id())) {
            throw new DuplicateMessageRegistrationException(registration.id());
        }
        mutableEntries.put(registration.id(), registration);
        // Rebuilding the whole copy costs O(n) per call, but readers only ever see a complete map.
        snapshot = Map.copyOf(mutableEntries);
    }

    public Optional<MessageRegistration<?>> find(NamespacedId id) {
        // A null id throws instead of returning empty.
        return Optional.ofNullable(snapshot.get(Objects.requireNonNull(id, "id")));
    }

    public Map<NamespacedId, MessageRegistration<?>> entries() {
        return snapshot;
    }

    public synchronized void freeze() {
        frozen = true;
    }

    public synchronized boolean isFrozen() {
        return frozen;
    }
}
