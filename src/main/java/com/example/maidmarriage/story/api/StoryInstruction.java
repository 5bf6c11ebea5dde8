/*
 * Defines the closed set of compiled story instructions: spoken and narrated lines, choices,
 * variable assignment, jumps, scene calls and returns, action and effect requests, waits and end.
 * Every instruction carries a non-null SourceLocation. Constructors reject nulls and freeze their
 * maps and lists with copyOf. Jump and option targets are instruction indices, and the only check
 * on them is that they are not negative.
 */
package com.example.maidmarriage.story.api;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public sealed interface StoryInstruction {
    SourceLocation location();

    /**
     * Selects what a Wait instruction waits for: pending actions, pending effects, or both.
     */
    enum WaitTarget { ACTION, EFFECT, ALL }

    /**
     * A line spoken by a named speaker. The text is referenced by key, and the presentation values
     * are already evaluated StoryValues rather than expressions.
     */
    record Say(
            String speaker,
            String textKey,
            Map<String, StoryValue> presentation,
            SourceLocation location) implements StoryInstruction {
        public Say {
            Objects.requireNonNull(speaker, "speaker");
            Objects.requireNonNull(textKey, "textKey");
            presentation = Map.copyOf(presentation);
            Objects.requireNonNull(location, "location");
        }
    }

    record Narrate(
            String textKey,
            Map<String, StoryValue> presentation,
            SourceLocation location) implements StoryInstruction {
        public Narrate {
            Objects.requireNonNull(textKey, "textKey");
            presentation = Map.copyOf(presentation);
            Objects.requireNonNull(location, "location");
        }
    }

    /**
     * Holds every option of one choice. List.copyOf runs before the empty check, so the check
     * applies to the frozen copy, and a null list or a null option throws NullPointerException.
     */
    record Choice(List<Option> options, SourceLocation location) implements StoryInstruction {
        public Choice {
            options = List.copyOf(options);
            if (options.isEmpty()) {
                throw new IllegalArgumentException("Choice requires at least one option");
            }
            Objects.requireNonNull(location, "location");
        }

        /**
         * An option has no source location of its own. Its condition is not null-checked, so an
         * option may have no condition.
         */
        public record Option(String id, String textKey, int targetIndex, StoryExpression condition) {
            public Option {
                Objects.requireNonNull(id, "id");
                Objects.requireNonNull(textKey, "textKey");
                // Only the lower bound is enforced, because this record cannot see the length of
                // the scene's instruction list.
                if (targetIndex < 0) {
                    throw new IllegalArgumentException("targetIndex must be non-negative");
                }
            }
        }
    }

    /**
     * Assigns the result of an unevaluated expression to a variable named by a plain string.
     */
    record SetVariable(String name, StoryExpression expression, SourceLocation location)
            implements StoryInstruction {
        public SetVariable {
            Objects.requireNonNull(name, "name");
            Objects.requireNonNull(expression, "expression");
            Objects.requireNonNull(location, "location");
        }
    }

    /**
     * Jumps to an index in the current instruction list. A value of 0 is valid and means the first
     * instruction.
     */
    record Jump(int targetIndex, SourceLocation location) implements StoryInstruction {
        public Jump {
            if (targetIndex < 0) {
                throw new IllegalArgumentException("targetIndex must be non-negative");
            }
            Objects.requireNonNull(location, "location");
        }
    }

    /**
     * Unlike Jump, the target here is another scene, named by its StoryId rather than by an index.
     */
    record Call(StoryId sceneId, SourceLocation location) implements StoryInstruction {
        public Call {
            Objects.requireNonNull(sceneId, "sceneId");
            Objects.requireNonNull(location, "location");
        }
    }

    record Return(SourceLocation location) implements StoryInstruction {
        public Return {
            Objects.requireNonNull(location, "location");
        }
    }

    /**
     * Action and Effect have the same shape. Their arguments stay unevaluated expressions keyed by
     * parameter name, and the map is copied so later changes to the caller's map do not leak in.
     */
    record Action(StoryId actionId, Map<String, StoryExpression> arguments, SourceLocation location)
            implements StoryInstruction {
        public Action {
            Objects.requireNonNull(actionId, "actionId");
            arguments = Map.copyOf(arguments);
            Objects.requireNonNull(location, "location");
        }
    }

    record Effect(StoryId effectId, Map<String, StoryExpression> arguments, SourceLocation location)
            implements StoryInstruction {
        public Effect {
            Objects.requireNonNull(effectId, "effectId");
            arguments = Map.copyOf(arguments);
            Objects.requireNonNull(location, "location");
        }
    }

    record Wait(WaitTarget target, SourceLocation location) implements StoryInstruction {
        public Wait {
            Objects.requireNonNull(target, "target");
            Objects.requireNonNull(location, "location");
        }
    }

    record End(SourceLocation location) implements StoryInstruction {
        public End {
            Objects.requireNonNull(location, "location");
        }
    }
}
