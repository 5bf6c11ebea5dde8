package com.example.maidmarriage.platform.persistence;

import java.util.UUID;

/**
 * Reads and writes typed player data, optionally through a transaction.
 */
public interface PlayerDataService {
    <T> void register(DataKey<T> key);

    <T> T get(UUID playerId, DataKey<T> key);

    <T> void set(UUID playerId, DataKey<T> key, T value);

    PlayerDataTransaction beginTransaction(UUID playerId);
}
