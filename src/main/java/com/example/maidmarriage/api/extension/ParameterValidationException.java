/*
 * An IllegalArgumentException whose message joins the problems with "; " and which keeps an
 * unmodifiable copy of them.
 */
package com.example.maidmarriage.api.extension;

import java.util.List;

public final class ParameterValidationException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    /**
     * Being transient, this list is not written when the exception is serialized.
     */
    private final transient List<String> problems;

    public ParameterValidationException(List<String> problems) {
        super("Invalid parameters: " + String.join("; ", problems));
        this.problems = List.copyOf(problems);
    }

    public List<String> problems() {
        return problems;
    }
}
