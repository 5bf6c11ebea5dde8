/*
 * Unchecked exception that keeps every compile diagnostic, while its message reports only the
 * first one as source:line:column [code] message.
 */
package com.example.maidmarriage.story.compiler;

import java.util.List;

public final class StoryCompileException extends RuntimeException {
    private final List<StoryDiagnostic> diagnostics;

    public StoryCompileException(List<StoryDiagnostic> diagnostics) {
        // format reads the argument, since the field is not yet assigned when the superclass
        // constructor runs.
        super(format(diagnostics));
        this.diagnostics = List.copyOf(diagnostics);
    }

    public List<StoryDiagnostic> diagnostics() {
        return diagnostics;
    }

    private static String format(List<StoryDiagnostic> diagnostics) {
        // An empty list gives a generic message instead of failing on get(0).
        if (diagnostics.isEmpty()) {
            return "Story compilation failed";
        }
        StoryDiagnostic first = diagnostics.get(0);
        return first.location().source()
                + ':' + first.location().line() + ':' + first.location().column()
                + " [" + first.code() + "] " + first.message();
    }
}
