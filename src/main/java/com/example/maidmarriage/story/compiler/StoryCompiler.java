/*
 * Compiles story source text into a StoryProgram. The text is tokenized and parsed into a script
 * tree, and each scene's statements are then lowered into a flat instruction list in which label
 * names are replaced by instruction indices. Every helper adds its errors to one diagnostics list
 * that is passed down through the calls instead of failing on the first problem. compile then
 * throws StoryCompileException carrying all of them if any were recorded. Within a scene, labels
 * are collected before statements are lowered, and cycle checking runs last on the finished
 * instruction list.
 */
package com.example.maidmarriage.story.compiler;

import com.example.maidmarriage.story.api.CommandSchema;
import com.example.maidmarriage.story.api.SourceLocation;
import com.example.maidmarriage.story.api.StoryExpression;
import com.example.maidmarriage.story.api.StoryId;
import com.example.maidmarriage.story.api.StoryInstruction;
import com.example.maidmarriage.story.api.StoryProgram;
import com.example.maidmarriage.story.api.StoryValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StoryCompiler {
    /**
     * Only these option names are accepted on a say statement; literalOptions reports any other
     * name as UNKNOWN_PARAMETER.
     */
    private static final Set<String> SAY_OPTIONS = Set.of("portrait", "voice", "pose", "blocking");
    private static final Set<String> NARRATE_OPTIONS = Set.of("voice", "blocking");

    /**
     * One tokenizer is kept for the compiler's lifetime, while a fresh Parser is built for each
     * compile call.
     */
    private final Tokenizer tokenizer = new Tokenizer();

    public StoryProgram compile(String sourceName, String source, StoryId entryScene, StoryCommandCatalog catalog) {
        List<Token> tokens = tokenizer.tokenize(sourceName, source);
        StoryAst.Script script = new Parser().parse(tokens);
        List<StoryDiagnostic> diagnostics = new ArrayList<>();

        Map<StoryId, StoryAst.Scene> sourceScenes = new LinkedHashMap<>();
        for (StoryAst.Scene scene : script.scenes()) {
            // The first scene with a given id is kept and compiled; later scenes with the same id
            // are reported and dropped.
            if (sourceScenes.putIfAbsent(scene.id(), scene) != null) {
                diagnostics.add(error("DUPLICATE_SCENE", "Duplicate scene '" + scene.id() + "'", scene.location()));
            }
        }
        if (!sourceScenes.containsKey(entryScene)) {
            diagnostics.add(error("MISSING_ENTRY_SCENE", "Missing entry scene '" + entryScene + "'", SourceLocation.unknown()));
        }

        Map<StoryId, StoryProgram.Scene> compiled = new LinkedHashMap<>();
        for (StoryAst.Scene scene : sourceScenes.values()) {
            // The set of unique scene ids is passed down so that call statements can be checked
            // against it. A scene is left out of the map only when compileScene returns null,
            // which happens for an empty scene.
            StoryProgram.Scene result = compileScene(scene, sourceScenes.keySet(), catalog, diagnostics);
            if (result != null) {
                compiled.put(scene.id(), result);
            }
        }

        // A single diagnostic aborts the whole compile, so the program is only returned when no
        // error was found in any scene.
        if (!diagnostics.isEmpty()) {
            throw new StoryCompileException(diagnostics);
        }
        return new StoryProgram(1, entryScene, compiled);
    }

    private StoryProgram.Scene compileScene(StoryAst.Scene scene, Set<StoryId> sceneIds,
                                            StoryCommandCatalog catalog, List<StoryDiagnostic> diagnostics) {
        // Maps each label name to the index in the compiled instruction list of the instruction
        // that follows the label.
        Map<String, Integer> labels = collectLabels(scene, diagnostics);
        List<StoryInstruction> instructions = new ArrayList<>();
        List<StoryAst.Statement> statements = scene.statements();
        int index = 0;
        while (index < statements.size()) {
            StoryAst.Statement statement = statements.get(index);
            // Labels produce no instruction; their positions were already recorded by
            // collectLabels.
            if (statement instanceof StoryAst.Label) {
                index++;
                continue;
            }
            // A run of consecutive choice options becomes one Choice instruction located at the
            // first option. A label or any other statement ends the run, which matches how
            // collectLabels counts indices.
            if (statement instanceof StoryAst.ChoiceOption) {
                List<StoryInstruction.Choice.Option> options = new ArrayList<>();
                SourceLocation location = statement.location();
                Set<String> optionIds = new HashSet<>();
                while (index < statements.size() && statements.get(index) instanceof StoryAst.ChoiceOption option) {
                    Integer target = labels.get(option.targetLabel());
                    // An option whose label is unknown, or whose id repeats an earlier one in the
                    // same run, is reported and left out; for duplicates the first option is kept.
                    if (target == null) {
                        diagnostics.add(error("MISSING_LABEL", "Unknown label '" + option.targetLabel() + "'", option.location()));
                    } else {
                        if (!optionIds.add(option.id())) {
                            diagnostics.add(error("DUPLICATE_OPTION", "Duplicate choice id '" + option.id() + "'", option.location()));
                        } else {
                            options.add(new StoryInstruction.Choice.Option(option.id(), option.textKey(), target, option.condition()));
                        }
                    }
                    index++;
                }
                // If every option was rejected, no Choice is emitted, but errors have already been
                // recorded, so compile throws and the shifted indices are never used.
                if (!options.isEmpty()) {
                    instructions.add(new StoryInstruction.Choice(options, location));
                }
                continue;
            }
            StoryInstruction instruction = compileStatement(statement, labels, sceneIds, catalog, diagnostics);
            if (instruction != null) {
                instructions.add(instruction);
            }
            index++;
        }
        // An empty scene is reported, and null keeps it out of the compiled map.
        if (instructions.isEmpty()) {
            diagnostics.add(error("EMPTY_SCENE", "Scene contains no executable instructions", scene.location()));
            return null;
        }
        detectAutomaticCycles(scene.id(), instructions, diagnostics);
        return new StoryProgram.Scene(scene.id(), instructions);
    }

    private Map<String, Integer> collectLabels(StoryAst.Scene scene, List<StoryDiagnostic> diagnostics) {
        Map<String, Integer> labels = new LinkedHashMap<>();
        // This counter must advance exactly as compileScene emits instructions. For example, label
        // a, say, option x, option y, label b, option z, jump a gives a=0 (the say) and b=2 (the
        // second choice), because x and y share index 1.
        int instructionIndex = 0;
        boolean inChoice = false;
        for (StoryAst.Statement statement : scene.statements()) {
            if (statement instanceof StoryAst.Label label) {
                // With a duplicate label the first position is kept and the later one is only
                // reported.
                if (labels.putIfAbsent(label.name(), instructionIndex) != null) {
                    diagnostics.add(error("DUPLICATE_LABEL", "Duplicate label '" + label.name() + "'", label.location()));
                }
                // A label ends a choice run, so an option after it starts a new Choice and takes a
                // new index.
                inChoice = false;
                continue;
            }
            if (statement instanceof StoryAst.ChoiceOption) {
                if (!inChoice) {
                    instructionIndex++;
                }
                inChoice = true;
                continue;
            }
            instructionIndex++;
            inChoice = false;
        }
        return labels;
    }

    private StoryInstruction compileStatement(StoryAst.Statement statement, Map<String, Integer> labels,
                                              Set<StoryId> sceneIds, StoryCommandCatalog catalog,
                                              List<StoryDiagnostic> diagnostics) {
        // Lowers one non-label, non-option statement into one instruction. It returns null when
        // the statement cannot be resolved, after recording why.
        if (statement instanceof StoryAst.Say say) {
            return new StoryInstruction.Say(say.speaker(), say.textKey(),
                    literalOptions(say.options(), SAY_OPTIONS, say.location(), diagnostics), say.location());
        }
        if (statement instanceof StoryAst.Narrate narrate) {
            return new StoryInstruction.Narrate(narrate.textKey(),
                    literalOptions(narrate.options(), NARRATE_OPTIONS, narrate.location(), diagnostics), narrate.location());
        }
        if (statement instanceof StoryAst.SetVariable set) {
            return new StoryInstruction.SetVariable(set.name(), set.expression(), set.location());
        }
        if (statement instanceof StoryAst.Jump jump) {
            Integer target = labels.get(jump.targetLabel());
            if (target == null) {
                diagnostics.add(error("MISSING_LABEL", "Unknown label '" + jump.targetLabel() + "'", jump.location()));
                return null;
            }
            return new StoryInstruction.Jump(target, jump.location());
        }
        if (statement instanceof StoryAst.Call call) {
            // An unknown scene is reported, but the Call is still built; the recorded error stops
            // compile from returning it.
            if (!sceneIds.contains(call.sceneId())) {
                diagnostics.add(error("MISSING_SCENE", "Unknown scene '" + call.sceneId() + "'", call.location()));
            }
            return new StoryInstruction.Call(call.sceneId(), call.location());
        }
        if (statement instanceof StoryAst.Return returnStatement) {
            return new StoryInstruction.Return(returnStatement.location());
        }
        if (statement instanceof StoryAst.Action action) {
            // The action is checked against the catalog's schema, and the instruction is built
            // whatever the outcome of that check.
            validateInvocation("action", action.id(), action.arguments(), catalog.action(action.id()), action.location(), diagnostics);
            return new StoryInstruction.Action(action.id(), action.arguments(), action.location());
        }
        if (statement instanceof StoryAst.Effect effect) {
            validateInvocation("effect", effect.id(), effect.arguments(), catalog.effect(effect.id()), effect.location(), diagnostics);
            return new StoryInstruction.Effect(effect.id(), effect.arguments(), effect.location());
        }
        if (statement instanceof StoryAst.Wait wait) {
            // Only the exact strings action, effect and all are accepted as wait targets; anything
            // else is reported as UNKNOWN_WAIT_TARGET.
            StoryInstruction.WaitTarget target = switch (wait.target()) {
                case "action" -> StoryInstruction.WaitTarget.ACTION;
                case "effect" -> StoryInstruction.WaitTarget.EFFECT;
                case "all" -> StoryInstruction.WaitTarget.ALL;
                default -> null;
            };
            if (target == null) {
                diagnostics.add(error("UNKNOWN_WAIT_TARGET", "Unknown wait target '" + wait.target() + "'", wait.location()));
                return null;
            }
            return new StoryInstruction.Wait(target, wait.location());
        }
        if (statement instanceof StoryAst.End end) {
            return new StoryInstruction.End(end.location());
        }
        // Labels and choice options never reach this method because compileScene handles them, so
        // reaching this line means the statement type has no case above.
        throw new IllegalStateException("Unhandled statement: " + statement);
    }

    /**
     * Keeps only option names in the allowed set whose expressions are literals, storing their
     * values in the order the options are iterated. Every rejected entry is reported at the
     * statement's location.
     */
    private Map<String, StoryValue> literalOptions(Map<String, StoryExpression> options, Set<String> allowed,
                                                   SourceLocation location, List<StoryDiagnostic> diagnostics) {
        Map<String, StoryValue> values = new LinkedHashMap<>();
        options.forEach((name, expression) -> {
            if (!allowed.contains(name)) {
                diagnostics.add(error("UNKNOWN_PARAMETER", "Unknown parameter '" + name + "'", location));
            } else if (expression instanceof StoryExpression.Literal literal) {
                values.put(name, literal.value());
            } else {
                diagnostics.add(error("NON_LITERAL_PRESENTATION", "Presentation parameter '" + name + "' must be a literal", location));
            }
        });
        return values;
    }

    /**
     * With no schema, the error code is built from the kind, for example UNKNOWN_ACTION or
     * UNKNOWN_EFFECT. Only the arguments that are supplied are checked; parameters declared in the
     * schema but not given are not looked at here.
     */
    private void validateInvocation(String kind, StoryId id, Map<String, StoryExpression> arguments,
                                    CommandSchema schema, SourceLocation location, List<StoryDiagnostic> diagnostics) {
        if (schema == null) {
            diagnostics.add(error("UNKNOWN_" + kind.toUpperCase(), "Unknown " + kind + " '" + id + "'", location));
            return;
        }
        for (var argument : arguments.entrySet()) {
            CommandSchema.ValueType expected = schema.parameters().get(argument.getKey());
            // When the schema allows additional parameters, an undeclared name passes without any
            // type check.
            if (expected == null && !schema.allowAdditionalParameters()) {
                diagnostics.add(error("UNKNOWN_PARAMETER", "Unknown parameter '" + argument.getKey() + "' for " + id, location));
                continue;
            }
            // Only literal arguments are type-checked against the declared type; non-literal
            // expressions are accepted here unchecked.
            if (expected != null && argument.getValue() instanceof StoryExpression.Literal literal
                    && !matches(expected, literal.value())) {
                diagnostics.add(error("PARAMETER_TYPE", "Parameter '" + argument.getKey() + "' must be " + expected.name().toLowerCase(), location));
            }
        }
    }

    /**
     * ANY accepts any value; each other type requires the value to be the matching StoryValue
     * variant.
     */
    private boolean matches(CommandSchema.ValueType expected, StoryValue value) {
        return expected == CommandSchema.ValueType.ANY
                || (expected == CommandSchema.ValueType.STRING && value instanceof StoryValue.StringValue)
                || (expected == CommandSchema.ValueType.NUMBER && value instanceof StoryValue.NumberValue)
                || (expected == CommandSchema.ValueType.BOOLEAN && value instanceof StoryValue.BooleanValue);
    }

    /**
     * From each start index, this follows the instructions that move on without stopping: a Jump
     * goes to its target and a SetVariable goes to the next instruction. Any other instruction
     * ends the walk, as does going past the end of the list. Returning to an index already visited
     * means the loop contains nothing but jumps and assignments. For example, [SetVariable, Jump
     * 0] is reported from start 0 at instruction 0 and again from start 1, once for each start
     * index inside the loop.
     */
    private void detectAutomaticCycles(StoryId sceneId, List<StoryInstruction> instructions, List<StoryDiagnostic> diagnostics) {
        for (int start = 0; start < instructions.size(); start++) {
            Set<Integer> visited = new HashSet<>();
            int cursor = start;
            while (cursor >= 0 && cursor < instructions.size()) {
                if (!visited.add(cursor)) {
                    diagnostics.add(error("AUTOMATIC_LOOP",
                            "Infinite automatic control-flow loop in scene '" + sceneId + "'",
                            instructions.get(cursor).location()));
                    break;
                }
                StoryInstruction instruction = instructions.get(cursor);
                if (instruction instanceof StoryInstruction.Jump jump) {
                    cursor = jump.targetIndex();
                    continue;
                }
                if (!(instruction instanceof StoryInstruction.SetVariable)) {
                    break;
                }
                cursor++;
            }
        }
    }

    /**
     * Every diagnostic this compiler creates has ERROR severity, so each one causes compile to
     * throw.
     */
    private StoryDiagnostic error(String code, String message, SourceLocation location) {
        return new StoryDiagnostic(StoryDiagnostic.Severity.ERROR, code, message, location);
    }
}
