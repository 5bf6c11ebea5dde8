/*
 * Outcome of one registration attempt: its status, the count of queries registered, and a detail
 * string.
 */
package com.example.maidmarriage.compat.ysm.molang;

public record YsmMolangRegistrationResult(Status status, int registeredQueries, String detail) {
    public enum Status {
        REGISTERED,
        NULL_REGISTRY,
        UNSUPPORTED_MAPPING,
        REFLECTION_FAILURE
    }
}
