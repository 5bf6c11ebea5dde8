/*
 * Extension hook that tests a story condition against the context and parameters, giving true or
 * false.
 */
package com.example.maidmarriage.api.extension;

@FunctionalInterface
public interface StoryCondition {
    boolean evaluate(StoryExtensionContext context, ParameterValues parameters);
}
