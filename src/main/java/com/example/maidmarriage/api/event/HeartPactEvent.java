/*
 * Common contract for public events: a type ID and the instant it happened.
 */
package com.example.maidmarriage.api.event;

import com.example.maidmarriage.api.NamespacedId;

import java.time.Instant;

/** Immutable public event. */
public interface HeartPactEvent {
    NamespacedId eventType();
    Instant occurredAt();
}
