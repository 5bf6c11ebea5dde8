/*
 * Holds one extension registry each for story commands, actions and conditions, returning the same
 * instances on every call so all registrations land in shared state.
 */
package com.example.maidmarriage.api.extension;

public final class DefaultStoryExtensionRegistries implements StoryExtensionRegistries {
    private final ExtensionRegistry<StoryCommand> commands = new ExtensionRegistry<>();
    private final ExtensionRegistry<StoryAction> actions = new ExtensionRegistry<>();
    private final ExtensionRegistry<StoryCondition> conditions = new ExtensionRegistry<>();

    @Override public ExtensionRegistry<StoryCommand> commands() { return commands; }
    @Override public ExtensionRegistry<StoryAction> actions() { return actions; }
    @Override public ExtensionRegistry<StoryCondition> conditions() { return conditions; }

    /**
     * Freezes the three registries in turn, after which register on any of them throws.
     */
    public void freeze() {
        commands.freeze();
        actions.freeze();
        conditions.freeze();
    }
}
