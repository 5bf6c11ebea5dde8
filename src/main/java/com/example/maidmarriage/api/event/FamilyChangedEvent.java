/*
 * Immutable event recording that a member was added to, updated in or removed from a family at a
 * given instant; every component is required non-null, and the event type is the fixed TYPE
 * constant.
 */
package com.example.maidmarriage.api.event;

import com.example.maidmarriage.api.NamespacedId;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

public record FamilyChangedEvent(UUID familyId, UUID memberId, Change change, Instant occurredAt)
        implements HeartPactEvent {
    public static final NamespacedId TYPE = NamespacedId.parse("maidmarriage:family_changed");

    public enum Change { ADDED, UPDATED, REMOVED }

    public FamilyChangedEvent {
        Objects.requireNonNull(familyId, "familyId");
        Objects.requireNonNull(memberId, "memberId");
        Objects.requireNonNull(change, "change");
        Objects.requireNonNull(occurredAt, "occurredAt");
    }

    @Override
    public NamespacedId eventType() {
        return TYPE;
    }
}
