/*
 * Unchecked IllegalStateException raised when a message ID is registered a second time. It keeps
 * the clashing ID so callers can read it without parsing the message text.
 */
package com.example.maidmarriage.platform.network;

import com.example.maidmarriage.api.NamespacedId;

public final class DuplicateMessageRegistrationException extends IllegalStateException {
    private static final long serialVersionUID = 1L;

    private final NamespacedId id;

    public DuplicateMessageRegistrationException(NamespacedId id) {
        super("Network message ID is already registered: " + id);
        this.id = id;
    }

    public NamespacedId id() {
        return id;
    }
}
