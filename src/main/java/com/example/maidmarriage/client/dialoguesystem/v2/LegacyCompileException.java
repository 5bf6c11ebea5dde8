/*
 * Wraps a list of LegacyDiagnostic entries as an IllegalArgumentException whose message counts
 * entries of ERROR severity and quotes the first entry's message.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

import java.util.List;

public final class LegacyCompileException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so Java serialization skips it and a deserialized copy holds null here.
     */
    private final transient List<LegacyDiagnostic> diagnostics;

    public LegacyCompileException(List<LegacyDiagnostic> diagnostics) {
        super(buildMessage(diagnostics));
        this.diagnostics = List.copyOf(diagnostics);
    }

    public List<LegacyDiagnostic> diagnostics() {
        return diagnostics;
    }

    private static String buildMessage(List<LegacyDiagnostic> diagnostics) {
        long errors = diagnostics.stream()
                .filter(diagnostic -> diagnostic.severity() == LegacyDiagnostic.Severity.ERROR)
                .count();
        // The quoted message is the first entry's, whatever its severity; an empty list gives "0
        // error(s): unknown error".
        String first = diagnostics.isEmpty() ? "unknown error" : diagnostics.get(0).message();
        return "Legacy scenario compilation failed with " + errors + " error(s): " + first;
    }
}
