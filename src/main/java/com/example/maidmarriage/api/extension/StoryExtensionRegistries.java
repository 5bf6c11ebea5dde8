package com.example.maidmarriage.api.extension;

/**
 * Collection of the three story-object registries.
 */
public interface StoryExtensionRegistries {
    ExtensionRegistry<StoryCommand> commands();

    ExtensionRegistry<StoryAction> actions();

    ExtensionRegistry<StoryCondition> conditions();
}
