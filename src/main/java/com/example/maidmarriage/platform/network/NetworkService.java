/*
 * Registers message types and sends messages to the server, to one player by UUID, or by
 * broadcast.
 */
package com.example.maidmarriage.platform.network;

import java.util.UUID;

public interface NetworkService {
    <T extends SemanticMessage> void register(MessageRegistration<T> registration);

    void sendToServer(SemanticMessage message);

    void sendToPlayer(UUID playerId, SemanticMessage message);

    void broadcast(SemanticMessage message);
}
