/*
 * Checks the story extension dispatcher and its registries without booting the game. One test
 * registers an action with a two-parameter schema and shows that defaults are filled in and that
 * all schema problems of a call come back together. The other covers a duplicate id, an unknown
 * id, registration after freezing, and malformed namespaced ids.
 */
package com.example.maidmarriage.api.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.example.maidmarriage.api.ApiValue;
import com.example.maidmarriage.api.ApiVersion;
import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.api.story.StorySessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class StoryExtensionDispatcherTest {
    private static final NamespacedId FIREWORKS = NamespacedId.parse("othermod:fireworks");

    @Test
    void registeredActionIsDispatchedWithValidatedArguments() {
        DefaultStoryExtensionRegistries registries = new DefaultStoryExtensionRegistries();
        List<Object> received = new ArrayList<>();
        // "color" must be given, while "count" falls back to 3 when it is absent.
        ParameterSchema schema = ParameterSchema.builder()
                .add(ParameterSpec.builder("color", ParameterType.STRING).required().build())
                .add(ParameterSpec.builder("count", ParameterType.INTEGER).defaultValue(3).build())
                .build();
        StoryAction action = (context, parameters) -> {
            received.add(parameters.stringValue("color") + " x" + parameters.intValue("count"));
            return new ExtensionResult(ExtensionResult.Status.COMPLETED, FIREWORKS, Map.of());
        };
        registries.actions().register(new ExtensionRegistration<>(FIREWORKS, new ApiVersion(1, 0, 0), schema, action));
        StoryExtensionDispatcher dispatcher = new StoryExtensionDispatcher(registries);

        // Only color is passed, so count takes its default: "red" and 3 give "red x3".
        ExtensionResult result = dispatcher.startAction(FIREWORKS, context(), Map.of("color", "red"));
        assertEquals(ExtensionResult.Status.COMPLETED, result.status());
        assertEquals(List.of("red x3"), received);

        // Three faults in one call, an unknown "size", a missing "color" and a String where
        // INTEGER is wanted, arrive in a single exception; comparing as sets leaves their order
        // open.
        ParameterValidationException missing = assertThrows(ParameterValidationException.class,
                () -> dispatcher.startAction(FIREWORKS, context(), Map.of("count", "many", "size", 2)));
        assertEquals(Set.of(
                "unknown parameter 'size'",
                "missing required parameter 'color'",
                "parameter 'count' must be INTEGER, got String"), Set.copyOf(missing.problems()));
        // The rejected call never reached the action, so only the first call's entry is recorded.
        assertEquals(1, received.size());
    }

    @Test
    void duplicateAndUnknownIdsAreRejected() {
        DefaultStoryExtensionRegistries registries = new DefaultStoryExtensionRegistries();
        StoryAction action = (context, parameters) -> null;
        ExtensionRegistration<StoryAction> registration =
                new ExtensionRegistration<>(FIREWORKS, new ApiVersion(1, 0, 0), ParameterSchema.empty(), action);
        registries.actions().register(registration);
        // Registering the very same registration again fails, and the exception carries the
        // clashing id.
        DuplicateRegistrationException duplicate = assertThrows(DuplicateRegistrationException.class,
                () -> registries.actions().register(registration));
        assertEquals(FIREWORKS, duplicate.id());
        // Starting an action under an id nobody registered is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new StoryExtensionDispatcher(registries)
                .startAction(NamespacedId.parse("othermod:missing"), context(), Map.of()));
        // After freeze the condition registry refuses new entries as well, not just the action
        // registry.
        registries.freeze();
        assertThrows(IllegalStateException.class, () -> registries.conditions().register(
                new ExtensionRegistration<>(FIREWORKS, new ApiVersion(1, 0, 0), ParameterSchema.empty(),
                        (context, parameters) -> true)));
        // An id needs a namespace before a colon, and upper-case letters make it invalid.
        assertThrows(IllegalArgumentException.class, () -> NamespacedId.parse("no-namespace"));
        assertThrows(IllegalArgumentException.class, () -> NamespacedId.parse("Other:Caps"));
    }

    /**
     * A fixed context: session and player UUIDs built from small constants, no maid and no
     * variables; the action in the first test reads only its parameters.
     */
    private static StoryExtensionContext context() {
        return new StoryExtensionContext() {
            @Override public StorySessionId sessionId() { return new StorySessionId(new UUID(0, 2)); }
            @Override public UUID playerId() { return new UUID(0, 1); }
            @Override public Optional<UUID> maidId() { return Optional.empty(); }
            @Override public Map<String, ApiValue> variables() { return Map.of(); }
        };
    }
}
