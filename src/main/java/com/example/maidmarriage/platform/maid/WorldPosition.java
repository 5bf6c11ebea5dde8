/*
 * Immutable point in a named dimension, checked at construction.
 */
package com.example.maidmarriage.platform.maid;

import com.example.maidmarriage.api.NamespacedId;

import java.util.Objects;

public record WorldPosition(NamespacedId dimension, double x, double y, double z) {
    public WorldPosition {
        Objects.requireNonNull(dimension, "dimension");
        // Double.isFinite is false for NaN and both infinities, so x = 0.0/0.0 or y = 1.0/0.0
        // throws here.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            throw new IllegalArgumentException("World position coordinates must be finite");
        }
    }
}
