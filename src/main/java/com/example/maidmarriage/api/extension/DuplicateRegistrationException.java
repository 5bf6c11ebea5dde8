/*
 * Thrown when a registry already holds an extension under an ID; it keeps that ID so callers can
 * report which one clashed.
 */
package com.example.maidmarriage.api.extension;

import com.example.maidmarriage.api.NamespacedId;

public final class DuplicateRegistrationException extends IllegalStateException {
    private static final long serialVersionUID = 1L;
    private final NamespacedId id;

    public DuplicateRegistrationException(NamespacedId id) {
        super("Extension ID is already registered: " + id);
        this.id = id;
    }

    public NamespacedId id() { return id; }
}
