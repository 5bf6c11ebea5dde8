/*
 * Describes a received message: its direction, optional sender, a main-thread executor and
 * authentication state.
 */
package com.example.maidmarriage.platform.network;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Executor;

public interface MessageContext {
    NetworkDirection direction();

    Optional<UUID> senderId();

    Executor mainThreadExecutor();

    boolean isConnectionAuthenticated();
}
