/*
 * Runs a registered story command, action or condition chosen by id. Each method looks the id up
 * in the matching registry from the shared registries, passes the raw argument map through that
 * registration's own parameter validation, and hands the validated result with the context to the
 * extension. The methods keep no state beyond the registries reference, so they can be called in
 * any order.
 */
package com.example.maidmarriage.api.extension;

import com.example.maidmarriage.api.NamespacedId;

import java.util.Map;
import java.util.Objects;

/**
 * Looks up registered story extensions and invokes them with validated arguments.
 */
public final class StoryExtensionDispatcher {
    private final StoryExtensionRegistries registries;

    public StoryExtensionDispatcher(StoryExtensionRegistries registries) {
        // A null registries object fails here, at construction, rather than at the first dispatch.
        this.registries = Objects.requireNonNull(registries, "registries");
    }

    public ExtensionResult executeCommand(
            NamespacedId id,
            StoryExtensionContext context,
            Map<String, ?> arguments) {
        // Arguments are validated before the extension runs, so the extension receives the
        // validator's output rather than the caller's map.
        ExtensionRegistration<StoryCommand> registration = this.registries.commands().require(id);
        return registration.extension().execute(
                context,
                registration.parameters().validate(arguments));
    }

    public ExtensionResult startAction(
            NamespacedId id,
            StoryExtensionContext context,
            Map<String, ?> arguments) {
        ExtensionRegistration<StoryAction> registration = this.registries.actions().require(id);
        return registration.extension().start(
                context,
                registration.parameters().validate(arguments));
    }

    public boolean evaluateCondition(
            NamespacedId id,
            StoryExtensionContext context,
            Map<String, ?> arguments) {
        ExtensionRegistration<StoryCondition> registration = this.registries.conditions().require(id);
        return registration.extension().evaluate(
                context,
                registration.parameters().validate(arguments));
    }
}
