/*
 * Lowers a legacy node-based story program into a one-scene StoryProgram of flat, index-addressed
 * instructions. Lowering runs in two passes: the first emits PendingInstruction closures and
 * records label names against instruction indices, and the second resolves every closure against
 * the finished label map, so jumps may point forward. Variable types are inferred from conditions
 * before any instruction is lowered, so SetVariable values for boolean-tested variables become
 * booleans. Conditional jumps become choices of hidden options with mutually exclusive conditions.
 * Every Choice then has its option conditions moved out into a map keyed by instruction index.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

import com.example.maidmarriage.story.api.SourceLocation;
import com.example.maidmarriage.story.api.StoryExpression;
import com.example.maidmarriage.story.api.StoryId;
import com.example.maidmarriage.story.api.StoryInstruction;
import com.example.maidmarriage.story.api.StoryProgram;
import com.example.maidmarriage.story.api.StoryValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LegacyStoryLowerer {
	/**
	 * Action id emitted on each node entry, at the program end, and for each legacy presentation
	 * instruction; all its arguments are string literals.
	 */
	public static final StoryId SET_PRESENTATION = StoryId.parse("maidmarriage:legacy/set_presentation");
	/**
	 * Action id emitted just before each lowered legacy choice; it carries the prompt and the
	 * option descriptions.
	 */
	public static final StoryId SET_CHOICE_CONTEXT = StoryId.parse("maidmarriage:legacy/set_choice_context");

	/**
	 * Id prefix of the synthetic options built from conditional jumps: sequence 2, case 0 gives
	 * "__legacy_branch_2_0", and its fallback is "__legacy_branch_2_fallback".
	 */
	public static final String HIDDEN_BRANCH_PREFIX = "__legacy_branch_";
	public static final String NARRATION_PRESENTATION_KEY = "legacyNarrationKey";
	public static final String NODE_PRESENTATION_KEY = "legacyNodeId";

	/**
	 * Marks the trailing presentation reset and End; blank fallbacks and endWhenBlank commits jump
	 * here.
	 */
	private static final String END_LABEL = "__legacy_program_end";

	/**
	 * Blocks are laid out in the iteration order of blocks(), each under a "node:" label. The
	 * choice sequence is threaded through every block so that choice labels and branch ids stay
	 * unique across the whole program.
	 */
	public Lowered lower(LegacyStoryProgram legacyProgram) {
		StoryId sceneId = parseStoryId(legacyProgram.id(), "scenario id");
		Map<String, VariableType> variableTypes = collectVariableTypes(legacyProgram);
		List<PendingInstruction> pending = new ArrayList<>();
		Map<String, Integer> labels = new LinkedHashMap<>();
		Set<Invocation> invocations = new LinkedHashSet<>();
		int choiceSequence = 0;

		// Index 0 is a jump, so execution starts at the entry node whatever position its block
		// has.
		pending.add(jump(nodeLabel(legacyProgram.entryNode()), "program.entry"));
		for (LegacyStoryProgram.Block block : legacyProgram.blocks().values()) {
			// The label is recorded before the enter action, so any jump to a node first clears
			// the animation and sets the node id.
			addLabel(labels, nodeLabel(block.nodeId()), pending.size());
			pending.add(fixed(new StoryInstruction.Action(
					SET_PRESENTATION,
					Map.of("animation", literal(""), NODE_PRESENTATION_KEY, literal(block.nodeId())),
					location("nodes." + block.nodeId() + ".enter"))));
			// No jump is added after a block, so a block that neither jumps nor ends falls through
			// into the next block's enter action, and the last block falls into the end label.
			choiceSequence = lowerInstructions(block.instructions(), pending, labels, variableTypes, invocations,
					choiceSequence);
		}

		addLabel(labels, END_LABEL, pending.size());
		pending.add(fixed(new StoryInstruction.Action(
				SET_PRESENTATION, Map.of("animation", literal("")), location("program.end.presentation"))));
		pending.add(labelsByIndex -> new StoryInstruction.End(location("program.end")));

		// Resolution waits until every label exists; a reference to a label never added throws
		// IllegalArgumentException here.
		List<StoryInstruction> resolvedInstructions = new ArrayList<>();
		for (PendingInstruction instruction : pending) {
			resolvedInstructions.add(instruction.resolve(labels));
		}
		Map<Integer, Map<String, StoryExpression>> choiceConditions = new LinkedHashMap<>();
		// Instructions are copied one for one, so the keys of choiceConditions are the indices of
		// the Choice instructions in the scene.
		List<StoryInstruction> instructions = externalizeChoiceConditions(resolvedInstructions, choiceConditions);
		StoryProgram.Scene scene = new StoryProgram.Scene(sceneId, instructions);
		StoryProgram program = new StoryProgram(1, sceneId, Map.of(sceneId, scene));
		return new Lowered(program, variableTypes, invocations, choiceConditions);
	}

	/**
	 * Every Choice gets an entry, an empty map when no option has a condition. Its options are
	 * rebuilt with a null condition, and every other instruction passes through unchanged.
	 */
	private List<StoryInstruction> externalizeChoiceConditions(
			List<StoryInstruction> source, Map<Integer, Map<String, StoryExpression>> choiceConditions) {
		List<StoryInstruction> result = new ArrayList<>(source.size());
		for (int index = 0; index < source.size(); index++) {
			StoryInstruction instruction = source.get(index);
			if (instruction instanceof StoryInstruction.Choice choice) {
				Map<String, StoryExpression> conditions = new LinkedHashMap<>();
				List<StoryInstruction.Choice.Option> options = new ArrayList<>();
				for (StoryInstruction.Choice.Option option : choice.options()) {
					if (option.condition() != null) {
						conditions.put(option.id(), option.condition());
					}
					options.add(new StoryInstruction.Choice.Option(
							option.id(), option.textKey(), option.targetIndex(), null));
				}
				choiceConditions.put(index, Collections.unmodifiableMap(conditions));
				result.add(new StoryInstruction.Choice(options, choice.location()));
			} else {
				result.add(instruction);
			}
		}
		return result;
	}

	/**
	 * Appends to output and records labels at output.size(), then returns the advanced choice
	 * sequence. The deferred jump is local to this call, so a request made inside a choice
	 * continuation is not visible to the enclosing list.
	 */
	private int lowerInstructions(List<LegacyStoryProgram.Instruction> source, List<PendingInstruction> output,
			Map<String, Integer> labels, Map<String, VariableType> variableTypes, Set<Invocation> invocations,
			int choiceSequence) {
		String pendingJump = "";
		for (LegacyStoryProgram.Instruction instruction : source) {
			if (instruction instanceof LegacyStoryProgram.SetPresentation presentation) {
				output.add(fixed(new StoryInstruction.Action(
						SET_PRESENTATION, literalArguments(presentation.values()),
						location(presentation.path()))));
			} else if (instruction instanceof LegacyStoryProgram.Text text) {
				output.add(fixed(lowerText(text)));
			} else if (instruction instanceof LegacyStoryProgram.SetVariable setVariable) {
				StoryValue value = variableValue(setVariable.name(), setVariable.value(), variableTypes);
				output.add(fixed(new StoryInstruction.SetVariable(
						setVariable.name(), literal(value), location(setVariable.path()))));
			} else if (instruction instanceof LegacyStoryProgram.Invoke invoke) {
				StoryId id = parseStoryId(invoke.id(), "legacy invocation");
				invocations.add(new Invocation(invoke.kind(), id));
				if (invoke.kind() == LegacyStoryProgram.InvocationKind.ACTION) {
					output.add(fixed(new StoryInstruction.Action(
							id, literalArguments(invoke.arguments()), location(invoke.path()))));
				} else {
					output.add(fixed(new StoryInstruction.Effect(
							id, literalArguments(invoke.arguments()), location(invoke.path()))));
				}
			} else if (instruction instanceof LegacyStoryProgram.RequestJump requestJump) {
				// A later request overwrites an earlier uncommitted one.
				pendingJump = requestJump.targetNode();
			} else if (instruction instanceof LegacyStoryProgram.CommitJump commitJump) {
				// With request "b" and fallback "c" this jumps to "node:b". With no request, a
				// blank fallback and endWhenBlank false, nothing is emitted and execution
				// continues.
				String target = pendingJump.isBlank() ? commitJump.fallbackNode() : pendingJump;
				pendingJump = "";
				if (!target.isBlank()) {
					output.add(jump(nodeLabel(target), commitJump.path()));
				} else if (commitJump.endWhenBlank()) {
					output.add(jump(END_LABEL, commitJump.path()));
				}
			} else if (instruction instanceof LegacyStoryProgram.ConditionalJump conditionalJump) {
				// When preferred, the pending request wins and the cases are never evaluated.
				if (conditionalJump.preferRequestedJump() && !pendingJump.isBlank()) {
					output.add(jump(nodeLabel(pendingJump), conditionalJump.path()));
					pendingJump = "";
					continue;
				}
				// Otherwise any request is dropped before the cases are lowered.
				pendingJump = "";
				// No cases means a plain jump that consumes no choice sequence number.
				if (conditionalJump.cases().isEmpty()) {
					String target = conditionalJump.fallbackNode().isBlank()
							? END_LABEL
							: nodeLabel(conditionalJump.fallbackNode());
					output.add(jump(target, conditionalJump.path()));
					continue;
				}
				List<PendingOption> branchOptions = branchOptions(conditionalJump, choiceSequence++);
				output.add(choice(branchOptions, conditionalJump.path()));
			} else if (instruction instanceof LegacyStoryProgram.Choice choice) {
				// The context action is placed directly before the Choice it describes.
				output.add(fixed(choiceContext(choice)));
				List<PendingOption> options = new ArrayList<>();
				int sequence = choiceSequence++;
				int optionIndex = 0;
				for (LegacyStoryProgram.Choice.Option option : choice.options()) {
					// Sequence 3, option 1 gives "__legacy_choice_3_1".
					String continuationLabel = "__legacy_choice_" + sequence + "_" + optionIndex;
					optionIndex++;
					options.add(new PendingOption(
							option.id(), option.title().key(), continuationLabel, lowerCondition(option.condition())));
				}
				output.add(choice(options, choice.path()));
				String endLabel = "__legacy_choice_" + sequence + "_end";
				// Continuations are laid out right after the Choice in option order, each labelled
				// at its first instruction. Nested choices inside them advance the sequence, and
				// the returned value carries that forward.
				for (int index = 0; index < choice.options().size(); index++) {
					LegacyStoryProgram.Choice.Option option = choice.options().get(index);
					addLabel(labels, options.get(index).targetLabel(), output.size());
					choiceSequence = lowerInstructions(
							option.continuation(), output, labels, variableTypes, invocations, choiceSequence);
					// A continuation that neither jumps nor ends resumes after the choice, not in the next option
					output.add(jump(endLabel, option.path()));
				}
				// Control resumes here after any continuation that neither jumps nor ends.
				addLabel(labels, endLabel, output.size());
			} else if (instruction instanceof LegacyStoryProgram.End end) {
				output.add(fixed(new StoryInstruction.End(location(end.path()))));
			} else {
				throw new IllegalStateException("Unsupported legacy instruction: " + instruction);
			}
		}
		// A request that was never committed or consumed by the end of this list is rejected.
		if (!pendingJump.isBlank()) {
			throw new IllegalArgumentException("Uncommitted deferred jump to '" + pendingJump + "'");
		}
		return choiceSequence;
	}

	/**
	 * Produces Say when text is present, with the narration key added to its presentation if that
	 * is also present. Otherwise it produces Narrate, which needs a narration; with neither,
	 * orElseThrow throws NoSuchElementException.
	 */
	private StoryInstruction lowerText(LegacyStoryProgram.Text text) {
		Map<String, StoryValue> presentation = new LinkedHashMap<>();
		text.narration().ifPresent(reference -> presentation.put(
				NARRATION_PRESENTATION_KEY, StoryValue.of(reference.key())));
		if (text.text().isPresent()) {
			return new StoryInstruction.Say(
					text.speaker(), text.text().orElseThrow().key(), presentation, location(text.path()));
		}
		return new StoryInstruction.Narrate(
				text.narration().orElseThrow().key(), presentation, location(text.path()));
	}

	/**
	 * Argument keys are promptSpeaker, promptText and promptNarration, plus
	 * "description.<optionId>" for each option that has a description. The map may be empty.
	 */
	private StoryInstruction.Action choiceContext(LegacyStoryProgram.Choice choice) {
		Map<String, StoryExpression> arguments = new LinkedHashMap<>();
		choice.prompt().ifPresent(prompt -> {
			arguments.put("promptSpeaker", literal(prompt.speaker()));
			prompt.text().ifPresent(reference -> arguments.put("promptText", literal(reference.key())));
			prompt.narration().ifPresent(reference -> arguments.put("promptNarration", literal(reference.key())));
		});
		for (LegacyStoryProgram.Choice.Option option : choice.options()) {
			option.description().ifPresent(reference -> arguments.put(
					"description." + option.id(), literal(reference.key())));
		}
		return new StoryInstruction.Action(SET_CHOICE_CONTEXT, arguments, location(choice.path()));
	}

	/**
	 * Gives first-match semantics. For cases A and B the options are A, then B && !A, then a
	 * fallback of !(A || B), so at most one option can be true. All of these options share one
	 * placeholder text key, and a blank fallback node targets the program end.
	 */
	private List<PendingOption> branchOptions(LegacyStoryProgram.ConditionalJump conditionalJump, int sequence) {
		List<PendingOption> result = new ArrayList<>();
		StoryExpression previous = null;
		int index = 0;
		for (LegacyStoryProgram.ConditionalJump.Case branchCase : conditionalJump.cases()) {
			StoryExpression current = lowerCondition(branchCase.condition());
			StoryExpression effective = previous == null ? current : and(current, not(previous));
			result.add(new PendingOption(
					HIDDEN_BRANCH_PREFIX + sequence + "_" + index,
					"__legacy_branch_text",
					nodeLabel(branchCase.targetNode()),
					effective));
			// Accumulates the disjunction of every case seen so far.
			previous = previous == null ? current : or(previous, current);
			index++;
		}
		// literal(true) is reached only with no cases, which lowerInstructions never passes.
		StoryExpression fallbackCondition = previous == null ? literal(true) : not(previous);
		String fallback = conditionalJump.fallbackNode().isBlank()
				? END_LABEL
				: nodeLabel(conditionalJump.fallbackNode());
		result.add(new PendingOption(
				HIDDEN_BRANCH_PREFIX + sequence + "_fallback",
				"__legacy_branch_text",
				fallback,
				fallbackCondition));
		return result;
	}

	/**
	 * Targets are kept as label names until resolution maps them to indices; an unknown label
	 * throws then.
	 */
	private PendingInstruction choice(List<PendingOption> options, String path) {
		return labels -> {
			List<StoryInstruction.Choice.Option> lowered = new ArrayList<>();
			for (PendingOption option : options) {
				Integer target = labels.get(option.targetLabel());
				if (target == null) {
					throw new IllegalArgumentException("Unknown lowering label: " + option.targetLabel());
				}
				lowered.add(new StoryInstruction.Choice.Option(
						option.id(), option.textKey(), target, option.condition()));
			}
			return new StoryInstruction.Choice(lowered, location(path));
		};
	}

	private PendingInstruction jump(String label, String path) {
		return labels -> {
			Integer target = labels.get(label);
			if (target == null) {
				throw new IllegalArgumentException("Unknown lowering label: " + label);
			}
			return new StoryInstruction.Jump(target, location(path));
		};
	}

	/**
	 * Ignores the label map; the instruction is already complete.
	 */
	private PendingInstruction fixed(StoryInstruction instruction) {
		return labels -> instruction;
	}

	/**
	 * Types come only from conditions, never from SetVariable. A variable that is only ever
	 * assigned gets no entry, so its values stay strings.
	 */
	private Map<String, VariableType> collectVariableTypes(LegacyStoryProgram program) {
		Map<String, VariableType> result = new LinkedHashMap<>();
		for (LegacyStoryProgram.Block block : program.blocks().values()) {
			collectVariableTypes(block.instructions(), result);
		}
		return Collections.unmodifiableMap(result);
	}

	private void collectVariableTypes(
			List<LegacyStoryProgram.Instruction> instructions, Map<String, VariableType> result) {
		for (LegacyStoryProgram.Instruction instruction : instructions) {
			// Choice continuations are walked recursively; for a ConditionalJump only its case
			// conditions are inspected.
			if (instruction instanceof LegacyStoryProgram.Choice choice) {
				for (LegacyStoryProgram.Choice.Option option : choice.options()) {
					collectConditionTypes(option.condition(), result);
					collectVariableTypes(option.continuation(), result);
				}
			} else if (instruction instanceof LegacyStoryProgram.ConditionalJump conditionalJump) {
				conditionalJump.cases().forEach(branchCase -> collectConditionTypes(branchCase.condition(), result));
			}
		}
	}

	private void collectConditionTypes(LegacyCondition condition, Map<String, VariableType> result) {
		// Truthy implies BOOLEAN and Equal or NotEqual implies STRING; Always contributes nothing.
		if (condition instanceof LegacyCondition.Truthy truthy) {
			registerType(result, truthy.variable(), VariableType.BOOLEAN);
		} else if (condition instanceof LegacyCondition.Equal equal) {
			registerType(result, equal.variable(), VariableType.STRING);
		} else if (condition instanceof LegacyCondition.NotEqual notEqual) {
			registerType(result, notEqual.variable(), VariableType.STRING);
		} else if (condition instanceof LegacyCondition.Not not) {
			collectConditionTypes(not.operand(), result);
		} else if (condition instanceof LegacyCondition.And and) {
			collectConditionTypes(and.left(), result);
			collectConditionTypes(and.right(), result);
		} else if (condition instanceof LegacyCondition.Or or) {
			collectConditionTypes(or.left(), result);
			collectConditionTypes(or.right(), result);
		}
	}

	/**
	 * The first type recorded wins. A variable tested both as Truthy and with Equal throws,
	 * whichever of the two is seen first.
	 */
	private void registerType(Map<String, VariableType> result, String variable, VariableType type) {
		VariableType previous = result.putIfAbsent(variable, type);
		if (previous != null && previous != type) {
			throw new IllegalArgumentException(
					"Legacy variable has incompatible condition types: " + variable);
		}
	}

	/**
	 * Any condition not matched above is cast to NotEqual, so an unknown subtype throws
	 * ClassCastException.
	 */
	private StoryExpression lowerCondition(LegacyCondition condition) {
		if (condition instanceof LegacyCondition.Always) {
			return literal(true);
		}
		if (condition instanceof LegacyCondition.Truthy truthy) {
			return new StoryExpression.Variable(truthy.variable());
		}
		if (condition instanceof LegacyCondition.Not not) {
			return not(lowerCondition(not.operand()));
		}
		if (condition instanceof LegacyCondition.And and) {
			return and(lowerCondition(and.left()), lowerCondition(and.right()));
		}
		if (condition instanceof LegacyCondition.Or or) {
			return or(lowerCondition(or.left()), lowerCondition(or.right()));
		}
		if (condition instanceof LegacyCondition.Equal equal) {
			return binary(
					new StoryExpression.Variable(equal.variable()),
					StoryExpression.BinaryOperator.EQUAL,
					literal(equal.expected()));
		}
		LegacyCondition.NotEqual notEqual = (LegacyCondition.NotEqual) condition;
		return binary(
				new StoryExpression.Variable(notEqual.variable()),
				StoryExpression.BinaryOperator.NOT_EQUAL,
				literal(notEqual.expected()));
	}

	/**
	 * For a BOOLEAN variable the raw "No " becomes false and "yes" becomes true; any untyped or
	 * STRING variable keeps its raw string.
	 */
	private StoryValue variableValue(String name, String raw, Map<String, VariableType> types) {
		return types.get(name) == VariableType.BOOLEAN ? StoryValue.of(truthy(raw)) : StoryValue.of(raw);
	}

	/**
	 * Null, blank, and the trimmed, lower-cased values "0", "false", "off" and "no" are false;
	 * anything else, such as "1" or "maybe", is true.
	 */
	private boolean truthy(String value) {
		if (value == null || value.isBlank()) {
			return false;
		}
		return switch (value.trim().toLowerCase()) {
			case "0", "false", "off", "no" -> false;
			default -> true;
		};
	}

	/**
	 * Keeps the iteration order of the source map.
	 */
	private Map<String, StoryExpression> literalArguments(Map<String, String> arguments) {
		Map<String, StoryExpression> result = new LinkedHashMap<>();
		arguments.forEach((key, value) -> result.put(key, literal(value)));
		return result;
	}

	private StoryExpression literal(String value) {
		return new StoryExpression.Literal(StoryValue.of(value));
	}

	private StoryExpression literal(boolean value) {
		return new StoryExpression.Literal(StoryValue.of(value));
	}

	private StoryExpression literal(StoryValue value) {
		return new StoryExpression.Literal(value);
	}

	private StoryExpression not(StoryExpression value) {
		return new StoryExpression.Unary(StoryExpression.UnaryOperator.NOT, value);
	}

	private StoryExpression and(StoryExpression left, StoryExpression right) {
		return binary(left, StoryExpression.BinaryOperator.AND, right);
	}

	private StoryExpression or(StoryExpression left, StoryExpression right) {
		return binary(left, StoryExpression.BinaryOperator.OR, right);
	}

	private StoryExpression binary(
			StoryExpression left, StoryExpression.BinaryOperator operator, StoryExpression right) {
		return new StoryExpression.Binary(left, operator, right);
	}

	/**
	 * Rethrows with the role of the id and its text in the message, keeping the parse failure as
	 * the cause.
	 */
	private StoryId parseStoryId(String value, String description) {
		try {
			return StoryId.parse(value);
		} catch (IllegalArgumentException exception) {
			throw new IllegalArgumentException("Invalid " + description + " '" + value + "'", exception);
		}
	}

	/**
	 * Line and column are always 1; the path names the place in the legacy structure.
	 */
	private SourceLocation location(String path) {
		return new SourceLocation(path, 1, 1);
	}

	/**
	 * The "node:" prefix keeps node labels apart from the synthetic "__legacy_" labels.
	 */
	private String nodeLabel(String nodeId) {
		return "node:" + nodeId;
	}

	/**
	 * Any repeated label throws, for example two blocks that share a nodeId.
	 */
	private void addLabel(Map<String, Integer> labels, String label, int index) {
		if (labels.putIfAbsent(label, index) != null) {
			throw new IllegalArgumentException("Duplicate lowering label: " + label);
		}
	}

	public enum VariableType {
		BOOLEAN,
		STRING
	}

	/**
	 * The compact constructor copies every map and set, inner condition maps included, into
	 * unmodifiable insertion-ordered copies.
	 */
	public record Lowered(
			StoryProgram program,
			Map<String, VariableType> variableTypes,
			Set<Invocation> invocations,
			Map<Integer, Map<String, StoryExpression>> choiceConditions) {
		public Lowered {
			variableTypes = Collections.unmodifiableMap(new LinkedHashMap<>(variableTypes));
			invocations = Collections.unmodifiableSet(new LinkedHashSet<>(invocations));
			Map<Integer, Map<String, StoryExpression>> copiedConditions = new LinkedHashMap<>();
			choiceConditions.forEach((index, conditions) -> copiedConditions.put(
					index, Collections.unmodifiableMap(new LinkedHashMap<>(conditions))));
			choiceConditions = Collections.unmodifiableMap(copiedConditions);
		}
	}

	/**
	 * Collected in a LinkedHashSet, so repeated invocations of the same kind and id are stored
	 * once.
	 */
	public record Invocation(LegacyStoryProgram.InvocationKind kind, StoryId id) {}

	/**
	 * Holds a label name rather than an index until resolution.
	 */
	private record PendingOption(String id, String textKey, String targetLabel, StoryExpression condition) {}

	@FunctionalInterface
	private interface PendingInstruction {
		StoryInstruction resolve(Map<String, Integer> labels);
	}
}
