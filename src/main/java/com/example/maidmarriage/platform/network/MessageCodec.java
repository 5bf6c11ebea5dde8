/*
 * Converts one message type to and from a byte-array payload.
 */
package com.example.maidmarriage.platform.network;

public interface MessageCodec<T extends SemanticMessage> {
    byte[] encode(T message);

    T decode(byte[] payload);
}
