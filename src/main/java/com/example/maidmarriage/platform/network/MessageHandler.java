/*
 * Callback that processes one received message with its MessageContext.
 */
package com.example.maidmarriage.platform.network;

@FunctionalInterface
public interface MessageHandler<T extends SemanticMessage> {
    void handle(T message, MessageContext context);
}
