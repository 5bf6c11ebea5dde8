/*
 * Single-method callback that receives one event of type T.
 */
package com.example.maidmarriage.platform.event;

@FunctionalInterface
public interface EventListener<T> {
    void onEvent(T event);
}
