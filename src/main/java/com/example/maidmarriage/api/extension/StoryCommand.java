/*
 * Extension hook that runs a story command with validated parameters and reports an
 * ExtensionResult.
 */
package com.example.maidmarriage.api.extension;

@FunctionalInterface
public interface StoryCommand {
    ExtensionResult execute(StoryExtensionContext context, ParameterValues parameters);
}
