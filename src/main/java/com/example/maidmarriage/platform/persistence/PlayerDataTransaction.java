package com.example.maidmarriage.platform.persistence;

/**
 * Groups multiple typed data changes that are committed or rolled back together.
 */
public interface PlayerDataTransaction extends AutoCloseable {
    <T> T get(DataKey<T> key);

    <T> void set(DataKey<T> key, T value);

    void commit();

    void rollback();

    @Override
    void close();
}
