/*
 * Pluggable test of a condition string against the running dialogue's context.
 */
package com.example.maidmarriage.client.dialoguesystem.runtime;

@FunctionalInterface
public interface DialogueConditionEvaluator {
    boolean test(String condition, DialogueRuntimeContext context);
}
