/*
 * Maps string ids to an invocation kind, either ACTION or EFFECT, through a builder that rejects
 * blank ids, null kinds and duplicate ids, then freezes what it collected into an immutable
 * catalog. currentDefaults feeds one fixed id list through actions() and another through
 * effects(), so an id appearing in both lists would make it throw. Lookups go through kindOf,
 * which returns null for an id that was never registered.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class LegacyActionCatalog {
    /**
     * Insertion-ordered and unmodifiable, so iteration follows registration order and callers
     * cannot change it.
     */
    private final Map<String, LegacyStoryProgram.InvocationKind> actions;

    private LegacyActionCatalog(Map<String, LegacyStoryProgram.InvocationKind> actions) {
        // Copying before wrapping detaches the catalog from the Builder's map, so registering more
        // ids on the same Builder after build does not change catalogs already built.
        this.actions = Collections.unmodifiableMap(new LinkedHashMap<>(actions));
    }

    public LegacyStoryProgram.InvocationKind kindOf(String actionId) {
        // Returns null for any id not registered, including a null id, so callers must treat null
        // as "unknown id".
        return actions.get(actionId);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds a new catalog on every call. The ids here pass through action, so listing one id
     * twice in either list, or once in each list, throws IllegalArgumentException instead of
     * returning a catalog.
     */
    public static LegacyActionCatalog currentDefaults() {
        Builder builder = builder();
        builder.actions(
                "maidmarriage:carry_child",
                "maidmarriage:carry_child_put_down",
                "maidmarriage:close_interaction",
                "maidmarriage:close_tutorial_interaction",
                "maidmarriage:crank_boundary_reject",
                "maidmarriage:dialogue_result",
                "maidmarriage:hug_end",
                "maidmarriage:hug_toggle",
                "maidmarriage:interaction_kiss",
                "maidmarriage:lap_pillow_exit",
                "maidmarriage:lap_pillow_pet_player_head",
                "maidmarriage:lap_pillow_start",
                "maidmarriage:lift_child",
                "maidmarriage:open_child_name_screen",
                "maidmarriage:open_gift_screen",
                "maidmarriage:open_spirit_offering",
                "maidmarriage:pet_head",
                "maidmarriage:spirit_daily_soothe",
                "maidmarriage:spirit_farewell",
                "maidmarriage:spirit_remember",
                "maidmarriage:spirit_soothe",
                "maidmarriage:spirit_stay",
                "maidmarriage:story_commit_marriage",
                "maidmarriage:story_commit_proposal_ring",
                "maidmarriage:story_confession_accept",
                "maidmarriage:story_hug_start",
                "maidmarriage:story_open_maid_panel",
                "maidmarriage:story_open_proposal_ring_panel",
                "maidmarriage:tutorial_enter",
                "maidmarriage:tutorial_open_config",
                "maidmarriage:tutorial_skip");
        // Registered with kind EFFECT; every id in the list above gets ACTION.
        builder.effects(
                "maidmarriage:chest_tap_twice",
                "maidmarriage:emotion_angry",
                "maidmarriage:emotion_confused",
                "maidmarriage:emotion_sad",
                "maidmarriage:emotion_shy",
                "maidmarriage:emotion_surprise",
                "maidmarriage:emotion_thinking",
                "maidmarriage:head_lower",
                "maidmarriage:head_raise",
                "maidmarriage:head_return_neutral",
                "maidmarriage:shy_cover_face",
                "maidmarriage:shy_cover_face_clear",
                "maidmarriage:shy_peek_up",
                "maidmarriage:story_kiss_zoom",
                "maidmarriage:turn_head_away");
        return builder.build();
    }

    public static final class Builder {
        private final Map<String, LegacyStoryProgram.InvocationKind> actions = new LinkedHashMap<>();

        /**
         * Checks run in order, blank id then null kind then duplicate, so a blank id with a null
         * kind reports the blank id.
         */
        public Builder action(String id, LegacyStoryProgram.InvocationKind kind) {
            if (id == null || id.isBlank()) {
                throw new IllegalArgumentException("Action id cannot be blank");
            }
            Objects.requireNonNull(kind, "kind");
            // putIfAbsent returns the earlier value when the id exists and leaves it in place, so
            // a rejected duplicate keeps its first kind: action("x", ACTION) then action("x",
            // EFFECT) throws and "x" stays ACTION.
            if (actions.putIfAbsent(id, kind) != null) {
                throw new IllegalArgumentException("Duplicate action id: " + id);
            }
            return this;
        }

        /**
         * Stops at the first bad id; ids earlier in the same call stay registered in the builder.
         */
        public Builder actions(String... ids) {
            for (String id : ids) {
                action(id, LegacyStoryProgram.InvocationKind.ACTION);
            }
            return this;
        }

        public Builder effects(String... ids) {
            for (String id : ids) {
                action(id, LegacyStoryProgram.InvocationKind.EFFECT);
            }
            return this;
        }

        /**
         * Can be called repeatedly; each call snapshots the ids registered so far.
         */
        public LegacyActionCatalog build() {
            return new LegacyActionCatalog(actions);
        }
    }
}
