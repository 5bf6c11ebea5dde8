/*
 * Extension hook that starts a story action with validated parameters and returns its result.
 */
package com.example.maidmarriage.api.extension;

@FunctionalInterface
public interface StoryAction {
    ExtensionResult start(StoryExtensionContext context, ParameterValues parameters);
}
