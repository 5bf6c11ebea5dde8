/*
 * Reports whether a public operation succeeded or was rejected, with a required reason ID and
 * optional free-text detail built by the two factories.
 */
package com.example.maidmarriage.api;

import java.util.Objects;
import java.util.Optional;

/** Reason-coded result for public operations. */
public record OperationResult(boolean successful, NamespacedId reason, String detail) {
    public OperationResult {
        Objects.requireNonNull(reason, "reason");
        // A null detail becomes an empty string, so detail() never returns null and
        // detailIfPresent treats null and whitespace-only alike as absent.
        detail = detail == null ? "" : detail;
    }

    public static OperationResult success(NamespacedId reason) {
        return new OperationResult(true, reason, "");
    }

    public static OperationResult rejected(NamespacedId reason, String detail) {
        return new OperationResult(false, reason, detail);
    }

    public Optional<String> detailIfPresent() {
        return detail.isBlank() ? Optional.empty() : Optional.of(detail);
    }
}
