/*
 * Says whether an interaction is available, with a reason id that must not be null.
 */
package com.example.maidmarriage.api.interaction;

import com.example.maidmarriage.api.NamespacedId;

import java.util.Objects;

public record InteractionAvailability(
        boolean available,
        NamespacedId reason) {
    public InteractionAvailability {
        Objects.requireNonNull(reason, "reason");
    }
}
