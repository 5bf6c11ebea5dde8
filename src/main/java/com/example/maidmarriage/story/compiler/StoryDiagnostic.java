/*
 * Records one compiler finding. ERROR is the only severity defined.
 */
package com.example.maidmarriage.story.compiler;

import com.example.maidmarriage.story.api.SourceLocation;

public record StoryDiagnostic(Severity severity, String code, String message, SourceLocation location) {
    public enum Severity {
        ERROR
    }
}
