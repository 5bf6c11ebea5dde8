/*
 * Outcome returned by story commands and actions: a status, a required reason ID and named output
 * values, copied into an unmodifiable map that rejects null keys and values.
 */
package com.example.maidmarriage.api.extension;

import com.example.maidmarriage.api.ApiValue;
import com.example.maidmarriage.api.NamespacedId;

import java.util.Map;
import java.util.Objects;

public record ExtensionResult(
    Status status,
    NamespacedId reason,
    Map<String, ApiValue> outputs
) {
    public enum Status { COMPLETED, WAITING, REJECTED, FAILED }

    public ExtensionResult {
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(reason, "reason");
        outputs = Map.copyOf(Objects.requireNonNull(outputs, "outputs"));
    }
}
