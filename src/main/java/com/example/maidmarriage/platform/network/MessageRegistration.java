/*
 * Binds a message ID to its protocol version, direction, class, codec and handler. The shared type
 * parameter T makes the codec and handler agree on one message class.
 */
package com.example.maidmarriage.platform.network;

import com.example.maidmarriage.api.ApiVersion;
import com.example.maidmarriage.api.NamespacedId;

import java.util.Objects;

public record MessageRegistration<T extends SemanticMessage>(
    NamespacedId id,
    ApiVersion protocolVersion,
    NetworkDirection direction,
    Class<T> messageType,
    MessageCodec<T> codec,
    MessageHandler<T> handler
) {
    /**
     * Every component is required, and a null fails fast with a NullPointerException naming that
     * component.
     */
    public MessageRegistration {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(protocolVersion, "protocolVersion");
        Objects.requireNonNull(direction, "direction");
        Objects.requireNonNull(messageType, "messageType");
        Objects.requireNonNull(codec, "codec");
        Objects.requireNonNull(handler, "handler");
    }
}
