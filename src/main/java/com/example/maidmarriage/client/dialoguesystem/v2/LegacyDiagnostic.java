/*
 * A compile diagnostic: severity, code, message and path.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

public record LegacyDiagnostic(Severity severity, String code, String message, String path) {
    public enum Severity {
        ERROR,
        WARNING
    }
}
