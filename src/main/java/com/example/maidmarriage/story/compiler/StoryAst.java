/*
 * Immutable syntax-tree nodes for a story script: a Script holds Scenes, and each Scene holds an
 * ordered list of Statements, each of which carries its SourceLocation. Compact constructors copy
 * lists and maps with List.copyOf and Map.copyOf, so a caller's later changes do not reach the
 * tree and the node's collections cannot be modified. Those copies throw NullPointerException on a
 * null collection, element, key or value.
 */
package com.example.maidmarriage.story.compiler;

import com.example.maidmarriage.story.api.SourceLocation;
import com.example.maidmarriage.story.api.StoryExpression;
import com.example.maidmarriage.story.api.StoryId;

import java.util.List;
import java.util.Map;

public final class StoryAst {
    /**
     * Only a namespace for the nested node types, so it is never instantiated.
     */
    private StoryAst() {}

    public record Script(List<Scene> scenes) {
        public Script {
            scenes = List.copyOf(scenes);
        }
    }

    public record Scene(StoryId id, List<Statement> statements, SourceLocation location) {
        public Scene {
            statements = List.copyOf(statements);
        }
    }

    /**
     * The permits clause fixes the twelve statement kinds, so a switch over Statement can be
     * exhaustive; a new kind must be added here as well.
     */
    public sealed interface Statement permits Label, Say, Narrate, ChoiceOption, SetVariable, Jump, Call, Return, Action, Effect, Wait, End {
        SourceLocation location();
    }

    public record Label(String name, SourceLocation location) implements Statement {}

    public record Say(String speaker, String textKey, Map<String, StoryExpression> options, SourceLocation location) implements Statement {
        public Say {
            options = Map.copyOf(options);
        }
    }

    public record Narrate(String textKey, Map<String, StoryExpression> options, SourceLocation location) implements Statement {
        public Narrate {
            options = Map.copyOf(options);
        }
    }

    /**
     * The target is a plain label name, and nothing in this record checks that a matching Label
     * exists.
     */
    public record ChoiceOption(String id, String textKey, String targetLabel, StoryExpression condition, SourceLocation location) implements Statement {}

    public record SetVariable(String name, StoryExpression expression, SourceLocation location) implements Statement {}

    public record Jump(String targetLabel, SourceLocation location) implements Statement {}

    /**
     * A Jump names a label, but a Call names a whole scene by its StoryId.
     */
    public record Call(StoryId sceneId, SourceLocation location) implements Statement {}

    public record Return(SourceLocation location) implements Statement {}

    public record Action(StoryId id, Map<String, StoryExpression> arguments, SourceLocation location) implements Statement {
        public Action {
            arguments = Map.copyOf(arguments);
        }
    }

    public record Effect(StoryId id, Map<String, StoryExpression> arguments, SourceLocation location) implements Statement {
        public Effect {
            arguments = Map.copyOf(arguments);
        }
    }

    public record Wait(String target, SourceLocation location) implements Statement {}

    public record End(SourceLocation location) implements Statement {}
}
