/*
 * Closeable subscription handle; close drops the checked exception, so try-with-resources needs no
 * catch.
 */
package com.example.maidmarriage.platform.event;

public interface EventSubscription extends AutoCloseable {
    boolean active();

    @Override
    void close();
}
