/*
 * Compiles a legacy scenario document into a LegacyStoryProgram of named instruction blocks, and
 * records problems as diagnostics instead of stopping at the first one. analyze checks the
 * scenario's top-level fields first. It then walks the nodes in map order, checking each node's
 * jump targets against the node map and sending the node to a compiler for its type. Those
 * compilers emit presentation changes, events, checkpoints, text, choices, invocations and jumps.
 * One inlineText map and one diagnostics list are threaded through every step. Any ERROR
 * diagnostic stops the program from being built, and compile turns that outcome into an exception.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class LegacyScenarioCompiler {
    /**
     * Accepted node types after trimming and lower-casing; a blank type is turned into "sequence"
     * before this set is checked.
     */
    private static final Set<String> NODE_TYPES =
            Set.of("sequence", "choice", "action", "branch", "end");
    /**
     * Shared by validateEventTimings, which reports unknown types as errors, and compileEvents,
     * which skips them silently; every entry needs a matching case in compileEvents or that switch
     * reaches its throwing default.
     */
    private static final Set<String> EVENT_TYPES = Set.of(
            "set_portrait", "set_expression", "play_ui_animation",
            "set_variable", "emit_action", "goto_node");

    /**
     * Maps action ids to invocation kinds; a null kind from it means the action is unknown.
     */
    private final LegacyActionCatalog actionCatalog;
    private final LegacyConditionParser conditionParser;
    private final LegacyTextReferenceResolver textResolver;

    /**
     * Uses the catalog's current defaults with a fresh condition parser and text resolver.
     */
    public LegacyScenarioCompiler() {
        this(LegacyActionCatalog.currentDefaults(), new LegacyConditionParser(),
                new LegacyTextReferenceResolver());
    }

    public LegacyScenarioCompiler(LegacyActionCatalog actionCatalog,
            LegacyConditionParser conditionParser, LegacyTextReferenceResolver textResolver) {
        this.actionCatalog = actionCatalog;
        this.conditionParser = conditionParser;
        this.textResolver = textResolver;
    }

    /**
     * Warnings alone do not block; any ERROR diagnostic throws LegacyCompileException carrying the
     * full list, so callers that want to inspect problems without an exception should call analyze
     * instead.
     */
    public LegacyStoryProgram compile(LegacyScenarioDocument document) {
        Compilation result = analyze(document);
        if (result.hasErrors()) {
            throw new LegacyCompileException(result.diagnostics());
        }
        return result.program().orElseThrow(() ->
                new IllegalStateException("Successful compilation has no program"));
    }

    /**
     * Returns a Compilation rather than throwing for invalid content: a null document yields a
     * single NULL_SCENARIO error, and the top-level checks below do not return early, so one pass
     * reports every problem found.
     */
    public Compilation analyze(LegacyScenarioDocument document) {
        List<LegacyDiagnostic> diagnostics = new ArrayList<>();
        if (document == null) {
            diagnostics.add(error("NULL_SCENARIO", "Scenario cannot be null", "scenario"));
            return new Compilation(Optional.empty(), diagnostics);
        }
        // The trimmed id prefixes every generated text key, e.g. id "intro" and node "n1" give
        // "intro.n1.line.0.text" for the first line's text.
        String scenarioId = document.id().trim();
        if (scenarioId.isEmpty()) {
            diagnostics.add(error("MISSING_SCENARIO_ID",
                    "Scenario id cannot be blank", "scenario.id"));
        }
        if (document.nodes().isEmpty()) {
            diagnostics.add(error("EMPTY_SCENARIO",
                    "Scenario must contain at least one node", "scenario.nodes"));
        }
        // Blank and unknown start nodes get separate codes; the lookup uses the start value
        // exactly as written, without trimming.
        if (document.start().isBlank()) {
            diagnostics.add(error("MISSING_START",
                    "Scenario start node cannot be blank", "scenario.start"));
        } else if (!document.nodes().containsKey(document.start())) {
            diagnostics.add(error("MISSING_START_NODE",
                    "Unknown start node '" + document.start() + "'", "scenario.start"));
        }

        // Both maps are shared across all nodes and keep insertion order, so blocks appear in the
        // document's node order.
        Map<String, String> inlineText = new LinkedHashMap<>();
        Map<String, LegacyStoryProgram.Block> blocks = new LinkedHashMap<>();
        for (Map.Entry<String, LegacyScenarioDocument.Node> entry :
                document.nodes().entrySet()) {
            // A null key is treated like a blank one; the trimmed id is used for diagnostic paths
            // and as the block key.
            String nodeId = entry.getKey() == null ? "" : entry.getKey().trim();
            String path = "nodes." + nodeId;
            if (nodeId.isEmpty()) {
                diagnostics.add(error("MISSING_NODE_ID",
                        "Node id cannot be blank", "scenario.nodes"));
                continue;
            }
            LegacyScenarioDocument.Node node = entry.getValue();
            if (node == null) {
                diagnostics.add(error("NULL_NODE", "Node cannot be null", path));
                continue;
            }
            // Targets are checked before compiling, so unknown jump targets are still reported for
            // a node whose type turns out to be unknown.
            validateNodeReferences(node, nodeId, document.nodes(), diagnostics);
            List<LegacyStoryProgram.Instruction> instructions = compileNode(
                    scenarioId, nodeId, node, inlineText, diagnostics);
            // An empty instruction list, as returned for an unknown node type, produces no block.
            if (!instructions.isEmpty()) {
                blocks.put(nodeId, new LegacyStoryProgram.Block(nodeId, instructions));
            }
        }

        // Same test as Compilation.hasErrors, applied here to decide whether to build the program
        // at all.
        boolean hasErrors = diagnostics.stream().anyMatch(
                item -> item.severity() == LegacyDiagnostic.Severity.ERROR);
        if (hasErrors) {
            return new Compilation(Optional.empty(), diagnostics);
        }
        // The program constructor may reject the assembled blocks with IllegalArgumentException;
        // that is turned into an INVALID_PROGRAM error so analyze still reports rather than
        // throws.
        try {
            return new Compilation(Optional.of(new LegacyStoryProgram(scenarioId,
                    document.start(), blocks, inlineText)), diagnostics);
        } catch (IllegalArgumentException exception) {
            diagnostics.add(error("INVALID_PROGRAM", exception.getMessage(), "scenario"));
            return new Compilation(Optional.empty(), diagnostics);
        }
    }

    private List<LegacyStoryProgram.Instruction> compileNode(String scenarioId,
            String nodeId, LegacyScenarioDocument.Node node, Map<String, String> inlineText,
            List<LegacyDiagnostic> diagnostics) {
        String path = "nodes." + nodeId;
        // Normalizes the type, e.g. " Choice " becomes "choice"; the original text is kept for the
        // error message.
        String type = node.type().trim().toLowerCase(Locale.ROOT);
        if (type.isEmpty()) {
            type = "sequence";
        }
        if (!NODE_TYPES.contains(type)) {
            diagnostics.add(error("UNKNOWN_NODE_TYPE",
                    "Unknown node type '" + node.type() + "'", path + ".type"));
            return List.of();
        }
        // Node-level events are checked against the timings this node type fires: "enter" and
        // "exit" for sequences, only "enter" otherwise. Events with other timings only get a
        // warning, because compileEvents pulls just the requested timing and never emits them.
        validateEventTimings(node.events(), allowedNodeTimings(type), path + ".events",
                diagnostics);
        return switch (type) {
            case "sequence" -> compileSequence(scenarioId, nodeId, node, inlineText, diagnostics);
            case "choice" -> compileChoice(scenarioId, nodeId, node, inlineText, diagnostics);
            case "action" -> compileActionNode(node, path, diagnostics);
            case "branch" -> compileBranchNode(node, path, diagnostics);
            case "end" -> compileEndNode(node, path, diagnostics);
            // Unreachable while NODE_TYPES and these cases list the same types.
            default -> throw new IllegalStateException("Unhandled node type: " + type);
        };
    }

    /**
     * Emits, in order: enter events, a checkpoint, then for each line its presentation, line_start
     * events, a checkpoint, the text, line_end events and a checkpoint, and finally exit events
     * and a committing jump to next. Example: one line with no events or presentation gives five
     * instructions: enter checkpoint, line_start checkpoint, Text, line_end checkpoint, jump.
     */
    private List<LegacyStoryProgram.Instruction> compileSequence(String scenarioId,
            String nodeId, LegacyScenarioDocument.Node node, Map<String, String> inlineText,
            List<LegacyDiagnostic> diagnostics) {
        String path = "nodes." + nodeId;
        List<LegacyStoryProgram.Instruction> result = new ArrayList<>();
        result.addAll(compileEvents(node.events(), "enter", path + ".events", diagnostics));
        // A commit without a target marks a checkpoint after the preceding events
        result.add(new LegacyStoryProgram.CommitJump("", false, path + ".enter_checkpoint"));
        // A node with no lines still runs its exit events and jumps, so it acts as a pure
        // event-and-transition node.
        if (node.lines().isEmpty()) {
            result.addAll(compileEvents(node.events(), "exit", path + ".events", diagnostics));
            // The true flag and node.next mark the committed exit jump; next may be blank here,
            // since validateNodeReferences treats next as optional.
            result.add(new LegacyStoryProgram.CommitJump(node.next(), true, path + ".next"));
            return result;
        }
        for (int index = 0; index < node.lines().size(); index++) {
            LegacyScenarioDocument.Line line = node.lines().get(index);
            String linePath = path + ".lines[" + index + "]";
            // Line events fire only at line_start or line_end. Because a blank "when" normalizes
            // to "enter", a line event without a timing gets the unreachable warning and is never
            // emitted.
            validateEventTimings(line.events(), Set.of("line_start", "line_end"),
                    linePath + ".events", diagnostics);
            // The line's own presentation is emitted before its line_start events, so those events
            // run after it.
            addPresentation(result, line.portrait(), line.expression(), line.animation(),
                    linePath);
            result.addAll(compileEvents(line.events(), "line_start", linePath + ".events",
                    diagnostics));
            result.add(new LegacyStoryProgram.CommitJump("", false,
                    linePath + ".line_start_checkpoint"));
            // Keys are built from the line index, e.g. scenario "intro", node "n1", third line
            // gives "intro.n1.line.2.text" and "intro.n1.line.2.narration".
            Optional<LegacyStoryProgram.TextReference> text = textReference(line.text(),
                    scenarioId + "." + nodeId + ".line." + index + ".text", inlineText,
                    linePath + ".text", diagnostics);
            Optional<LegacyStoryProgram.TextReference> narration = textReference(
                    line.narration(), scenarioId + "." + nodeId + ".line." + index
                            + ".narration", inlineText, linePath + ".narration",
                    diagnostics);
            // A line with neither text nor narration is an error, but its checkpoints and line_end
            // events are still emitted so the rest of the node compiles and reports.
            if (text.isEmpty() && narration.isEmpty()) {
                diagnostics.add(error("EMPTY_LINE", "Line requires text or narration", linePath));
            } else {
                result.add(new LegacyStoryProgram.Text(line.speaker(), text, narration, linePath));
            }
            result.addAll(compileEvents(line.events(), "line_end", linePath + ".events",
                    diagnostics));
            result.add(new LegacyStoryProgram.CommitJump("", false,
                    linePath + ".line_end_checkpoint"));
        }
        result.addAll(compileEvents(node.events(), "exit", path + ".events", diagnostics));
        result.add(new LegacyStoryProgram.CommitJump(node.next(), true, path + ".next"));
        return result;
    }

    /**
     * Emits prompt presentation, node enter events, prompt enter events and a checkpoint, followed
     * by one Choice instruction whose options each carry their own continuation list of
     * instructions.
     */
    private List<LegacyStoryProgram.Instruction> compileChoice(String scenarioId,
            String nodeId, LegacyScenarioDocument.Node node, Map<String, String> inlineText,
            List<LegacyDiagnostic> diagnostics) {
        String path = "nodes." + nodeId;
        List<LegacyStoryProgram.Instruction> result = new ArrayList<>();
        LegacyScenarioDocument.Prompt prompt = node.prompt();
        // Prompt events can only use "enter"; their path uses ".prompt.events" so warnings point
        // at the prompt rather than the node.
        validateEventTimings(prompt.events(), Set.of("enter"), path + ".prompt.events",
                diagnostics);
        addPresentation(result, prompt.portrait(), prompt.expression(), prompt.animation(),
                path + ".prompt");
        result.addAll(compileEvents(node.events(), "enter", path + ".events", diagnostics));
        result.addAll(compileEvents(prompt.events(), "enter", path + ".prompt.events",
                diagnostics));
        result.add(new LegacyStoryProgram.CommitJump("", false,
                path + ".prompt_checkpoint"));
        // A prompt without text or narration is allowed and simply yields an empty Optional.
        Optional<LegacyStoryProgram.Text> promptText = promptText(scenarioId, nodeId,
                prompt, inlineText, path + ".prompt", diagnostics);
        // Duplicate detection uses the exact, untrimmed id; the first occurrence is kept and later
        // ones are skipped with an error, as are blank ids.
        Set<String> choiceIds = new LinkedHashSet<>();
        List<LegacyStoryProgram.Choice.Option> options = new ArrayList<>();
        for (int index = 0; index < node.choices().size(); index++) {
            LegacyScenarioDocument.Choice choice = node.choices().get(index);
            String choicePath = path + ".choices[" + index + "]";
            if (choice.id().isBlank()) {
                diagnostics.add(error("MISSING_CHOICE_ID",
                        "Choice id cannot be blank", choicePath + ".id"));
                continue;
            }
            if (!choiceIds.add(choice.id())) {
                diagnostics.add(error("DUPLICATE_CHOICE_ID",
                        "Duplicate choice id '" + choice.id() + "'", choicePath + ".id"));
                continue;
            }
            validateEventTimings(choice.events(), Set.of("choice"), choicePath + ".events",
                    diagnostics);
            // The title is required and the description optional; keys use the choice id, e.g.
            // "intro.n1.choice.yes.title".
            Optional<LegacyStoryProgram.TextReference> title = requiredTextReference(
                    choice.title(), scenarioId + "." + nodeId + ".choice." + choice.id()
                            + ".title", inlineText, choicePath + ".title", diagnostics);
            Optional<LegacyStoryProgram.TextReference> description = textReference(
                    choice.description(), scenarioId + "." + nodeId + ".choice."
                            + choice.id() + ".description", inlineText, choicePath
                            + ".description", diagnostics);
            // A condition that fails to parse is recorded as an error and replaced by Always, so
            // the option is still assembled.
            LegacyCondition condition = condition(
                    choice.condition(), choicePath + ".condition", diagnostics);
            // The continuation order is presentation, choice-timed events, the optional action
            // invocation, and then the committing jump.
            List<LegacyStoryProgram.Instruction> continuation = new ArrayList<>();
            addPresentation(continuation, choice.portrait(), choice.expression(),
                    choice.animation(), choicePath);
            continuation.addAll(compileEvents(choice.events(), "choice", choicePath
                    + ".events", diagnostics));
            addInvocation(continuation, choice.action(), Map.of(), choicePath + ".action",
                    diagnostics);
            // A blank choice target falls back to the node's next, e.g. choice next "" and node
            // next "hub" jumps to "hub".
            String fallback = choice.next().isBlank() ? node.next() : choice.next();
            continuation.add(new LegacyStoryProgram.CommitJump(fallback, true,
                    choicePath + ".next"));
            // Options without a title are dropped; requiredTextReference has already recorded the
            // error, and the option's other diagnostics are still kept.
            if (title.isPresent()) {
                options.add(new LegacyStoryProgram.Choice.Option(choice.id(),
                        title.orElseThrow(), description, condition, continuation, choicePath));
            }
        }
        // Without a valid option the node keeps only its prompt presentation, events and
        // checkpoint, and the error blocks the program.
        if (options.isEmpty()) {
            diagnostics.add(error("EMPTY_CHOICE",
                    "Choice node requires at least one valid choice", path));
            return result;
        }
        result.add(new LegacyStoryProgram.Choice(promptText, options, path));
        return result;
    }

    /**
     * A blank action id adds no invocation and no error, so an action node may consist of just
     * enter events and its jump.
     */
    private List<LegacyStoryProgram.Instruction> compileActionNode(
            LegacyScenarioDocument.Node node, String path,
            List<LegacyDiagnostic> diagnostics) {
        List<LegacyStoryProgram.Instruction> result = new ArrayList<>();
        result.addAll(compileEvents(node.events(), "enter", path + ".events", diagnostics));
        addInvocation(result, node.action(), Map.of(), path + ".action", diagnostics);
        result.add(new LegacyStoryProgram.CommitJump(node.next(), true, path + ".next"));
        return result;
    }

    /**
     * Cases keep document order and fall back to node.next when none match; cases with blank
     * targets are dropped with an error, which is raised only here because validateRequiredTarget
     * ignores blank targets.
     */
    private List<LegacyStoryProgram.Instruction> compileBranchNode(
            LegacyScenarioDocument.Node node, String path,
            List<LegacyDiagnostic> diagnostics) {
        List<LegacyStoryProgram.Instruction> result = new ArrayList<>();
        result.addAll(compileEvents(node.events(), "enter", path + ".events", diagnostics));
        List<LegacyStoryProgram.ConditionalJump.Case> cases = new ArrayList<>();
        for (int index = 0; index < node.branches().size(); index++) {
            LegacyScenarioDocument.Branch branch = node.branches().get(index);
            String branchPath = path + ".branches[" + index + "]";
            LegacyCondition condition = condition(branch.condition(), branchPath
                    + ".condition", diagnostics);
            if (branch.next().isBlank()) {
                diagnostics.add(error("MISSING_BRANCH_TARGET",
                        "Branch target cannot be blank", branchPath + ".next"));
            } else {
                cases.add(new LegacyStoryProgram.ConditionalJump.Case(condition,
                        branch.next(), branchPath));
            }
        }
        result.add(new LegacyStoryProgram.ConditionalJump(cases, node.next(), true, path));
        return result;
    }

    /**
     * Only enter events run before End; node.next is checked by validateNodeReferences but not
     * used by the emitted instructions.
     */
    private List<LegacyStoryProgram.Instruction> compileEndNode(
            LegacyScenarioDocument.Node node, String path,
            List<LegacyDiagnostic> diagnostics) {
        List<LegacyStoryProgram.Instruction> result = new ArrayList<>();
        result.addAll(compileEvents(node.events(), "enter", path + ".events", diagnostics));
        result.add(new LegacyStoryProgram.End(path));
        return result;
    }

    /**
     * Generated keys end in ".prompt.text" and ".prompt.narration"; unlike a sequence line, an
     * empty result is not an error.
     */
    private Optional<LegacyStoryProgram.Text> promptText(String scenarioId, String nodeId,
            LegacyScenarioDocument.Prompt prompt, Map<String, String> inlineText,
            String path, List<LegacyDiagnostic> diagnostics) {
        Optional<LegacyStoryProgram.TextReference> text = textReference(prompt.text(),
                scenarioId + "." + nodeId + ".prompt.text", inlineText, path + ".text",
                diagnostics);
        Optional<LegacyStoryProgram.TextReference> narration = textReference(
                prompt.narration(), scenarioId + "." + nodeId + ".prompt.narration",
                inlineText, path + ".narration", diagnostics);
        if (text.isEmpty() && narration.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new LegacyStoryProgram.Text(prompt.speaker(),
                text, narration, path));
    }

    /**
     * Returns only events whose normalized timing equals the requested one, so the same list is
     * passed once per timing, e.g. "enter" and then "exit". Paths use the index in the full list,
     * which matches the paths from validateEventTimings.
     */
    private List<LegacyStoryProgram.Instruction> compileEvents(
            List<LegacyScenarioDocument.Event> events, String timing, String path,
            List<LegacyDiagnostic> diagnostics) {
        List<LegacyStoryProgram.Instruction> result = new ArrayList<>();
        for (int index = 0; index < events.size(); index++) {
            LegacyScenarioDocument.Event event = events.get(index);
            String eventPath = path + "[" + index + "]";
            String actualTiming = normalizedTiming(event.when());
            if (!timing.equals(actualTiming)) {
                continue;
            }
            String type = event.type().trim().toLowerCase(Locale.ROOT);
            // Unknown types are reported by validateEventTimings
            if (!EVENT_TYPES.contains(type)) {
                continue;
            }
            switch (type) {
                case "set_portrait" -> addEventPresentation(result, "portrait",
                        event.value(), eventPath, diagnostics);
                case "set_expression" -> addEventPresentation(result, "expression",
                        event.value(), eventPath, diagnostics);
                case "play_ui_animation" -> addEventPresentation(result, "animation",
                        event.value(), eventPath, diagnostics);
                case "set_variable" -> {
                    if (event.target().isBlank()) {
                        diagnostics.add(error("MISSING_EVENT_TARGET",
                                "set_variable requires target", eventPath + ".target"));
                    } else {
                        result.add(new LegacyStoryProgram.SetVariable(event.target(),
                                event.value(), eventPath));
                    }
                }
                case "emit_action" -> addInvocation(result, event.value(),
                        event.params(), eventPath, diagnostics);
                // An explicit next takes precedence over value as the jump target.
                case "goto_node" -> {
                    String target = event.next().isBlank()
                            ? event.value()
                            : event.next();
                    if (target.isBlank()) {
                        diagnostics.add(error("MISSING_JUMP_TARGET",
                                "goto_node requires next or value", eventPath));
                    } else {
                        // A RequestJump is used for event-driven jumps, unlike the CommitJump at a
                        // node's end.
                        result.add(new LegacyStoryProgram.RequestJump(target, eventPath));
                    }
                }
                default -> throw new IllegalStateException("Unhandled event type: " + type);
            }
        }
        return result;
    }

    /**
     * Reports each unknown event type once per list, because compileEvents skips such events
     * without reporting them.
     */
    private void validateEventTimings(List<LegacyScenarioDocument.Event> events,
            Set<String> allowed, String path, List<LegacyDiagnostic> diagnostics) {
        for (int index = 0; index < events.size(); index++) {
            LegacyScenarioDocument.Event event = events.get(index);
            String timing = normalizedTiming(event.when());
            if (!allowed.contains(timing)) {
                diagnostics.add(warning("UNREACHABLE_EVENT_TIMING", "Event timing '" + timing
                        + "' is never fired at this location and is preserved as inactive",
                        path + "[" + index + "].when"));
            }
            String type = event.type().trim().toLowerCase(Locale.ROOT);
            if (!EVENT_TYPES.contains(type)) {
                diagnostics.add(error("UNKNOWN_EVENT_TYPE",
                        "Unknown event type '" + event.type() + "'", path + "[" + index
                                + "].type"));
            }
        }
    }

    /**
     * Gathers events from the node, its prompt, lines and choices whatever the node type, so
     * goto_node targets are checked even in lists that type never compiles.
     */
    private void validateNodeReferences(LegacyScenarioDocument.Node node, String nodeId,
            Map<String, LegacyScenarioDocument.Node> nodes, List<LegacyDiagnostic> diagnostics) {
        String path = "nodes." + nodeId;
        validateOptionalTarget(node.next(), nodes, path + ".next", diagnostics);
        for (int index = 0; index < node.choices().size(); index++) {
            validateOptionalTarget(node.choices().get(index).next(), nodes,
                    path + ".choices[" + index + "].next", diagnostics);
        }
        for (int index = 0; index < node.branches().size(); index++) {
            validateRequiredTarget(node.branches().get(index).next(), nodes,
                    path + ".branches[" + index + "].next", diagnostics);
        }
        List<LegacyScenarioDocument.Event> allEvents = new ArrayList<>();
        allEvents.addAll(node.events());
        allEvents.addAll(node.prompt().events());
        node.lines().forEach(line -> allEvents.addAll(line.events()));
        node.choices().forEach(choice -> allEvents.addAll(choice.events()));
        for (LegacyScenarioDocument.Event event : allEvents) {
            // The type is matched case-insensitively here but is not trimmed.
            if ("goto_node".equalsIgnoreCase(event.type())) {
                String target = event.next().isBlank() ? event.value() : event.next();
                validateRequiredTarget(target, nodes, path + ".events.goto_node", diagnostics);
            }
        }
    }

    /**
     * Null or blank means no target, which is valid for node and choice next.
     */
    private void validateOptionalTarget(String target,
            Map<String, LegacyScenarioDocument.Node> nodes, String path,
            List<LegacyDiagnostic> diagnostics) {
        if (target != null && !target.isBlank()) {
            validateRequiredTarget(target, nodes, path, diagnostics);
        }
    }

    /**
     * A blank target is ignored here as well; blank branch and goto targets are reported by the
     * compile methods instead.
     */
    private void validateRequiredTarget(String target,
            Map<String, LegacyScenarioDocument.Node> nodes, String path,
            List<LegacyDiagnostic> diagnostics) {
        if (target == null || target.isBlank()) {
            return;
        }
        if (!nodes.containsKey(target)) {
            diagnostics.add(error("UNKNOWN_NODE_TARGET",
                    "Unknown target node '" + target + "'", path));
        }
    }

    /**
     * Only non-blank values are included, in portrait, expression, animation order; nothing is
     * emitted when all three are blank.
     */
    private void addPresentation(List<LegacyStoryProgram.Instruction> target, String portrait,
            String expression, String animation, String path) {
        Map<String, String> values = new LinkedHashMap<>();
        if (portrait != null && !portrait.isBlank()) {
            values.put("portrait", portrait);
        }
        if (expression != null && !expression.isBlank()) {
            values.put("expression", expression);
        }
        if (animation != null && !animation.isBlank()) {
            values.put("animation", animation);
        }
        if (!values.isEmpty()) {
            target.add(new LegacyStoryProgram.SetPresentation(values, path + ".presentation"));
        }
    }

    /**
     * Unlike addPresentation, a blank value is an error, because the event exists only to set this
     * one key.
     */
    private void addEventPresentation(List<LegacyStoryProgram.Instruction> target, String key,
            String value, String path, List<LegacyDiagnostic> diagnostics) {
        if (value == null || value.isBlank()) {
            diagnostics.add(error("MISSING_EVENT_VALUE",
                    key + " event requires value", path + ".value"));
            return;
        }
        target.add(new LegacyStoryProgram.SetPresentation(Map.of(key, value), path));
    }

    /**
     * A blank id means there is no action; ids the catalog cannot resolve become UNKNOWN_ACTION
     * errors and emit nothing.
     */
    private void addInvocation(List<LegacyStoryProgram.Instruction> target, String actionId,
            Map<String, String> arguments, String path, List<LegacyDiagnostic> diagnostics) {
        if (actionId == null || actionId.isBlank()) {
            return;
        }
        LegacyStoryProgram.InvocationKind kind = actionCatalog.kindOf(actionId);
        if (kind == null) {
            diagnostics.add(error("UNKNOWN_ACTION",
                    "Unknown legacy action '" + actionId + "'", path));
            return;
        }
        target.add(new LegacyStoryProgram.Invoke(kind, actionId, arguments, path));
    }

    /**
     * The parser's IllegalArgumentException message becomes the diagnostic text.
     */
    private LegacyCondition condition(String raw, String path,
            List<LegacyDiagnostic> diagnostics) {
        try {
            return conditionParser.parse(raw);
        } catch (IllegalArgumentException exception) {
            diagnostics.add(error("INVALID_CONDITION", exception.getMessage(), path));
            return LegacyCondition.Always.INSTANCE;
        }
    }

    /**
     * An invalid reference yields two errors, INVALID_TEXT_REFERENCE from textReference and then
     * MISSING_TEXT here, because both leave the Optional empty.
     */
    private Optional<LegacyStoryProgram.TextReference> requiredTextReference(String raw,
            String generatedKey, Map<String, String> inlineText, String path,
            List<LegacyDiagnostic> diagnostics) {
        Optional<LegacyStoryProgram.TextReference> reference =
                textReference(raw, generatedKey, inlineText, path, diagnostics);
        if (reference.isEmpty()) {
            diagnostics.add(error("MISSING_TEXT", "Required text cannot be blank", path));
        }
        return reference;
    }

    /**
     * The generated key and the shared inlineText map are handed to the resolver, and a rejected
     * reference becomes an empty Optional plus an error.
     */
    private Optional<LegacyStoryProgram.TextReference> textReference(String raw,
            String generatedKey, Map<String, String> inlineText, String path,
            List<LegacyDiagnostic> diagnostics) {
        try {
            return textResolver.resolve(raw, generatedKey, inlineText);
        } catch (IllegalArgumentException exception) {
            diagnostics.add(error("INVALID_TEXT_REFERENCE", exception.getMessage(), path));
            return Optional.empty();
        }
    }

    private Set<String> allowedNodeTimings(String type) {
        return "sequence".equals(type) ? Set.of("enter", "exit") : Set.of("enter");
    }

    /**
     * Null or blank means "enter"; other values are trimmed and lower-cased, e.g. " Exit " becomes
     * "exit".
     */
    private String normalizedTiming(String timing) {
        return timing == null || timing.isBlank()
                ? "enter"
                : timing.trim().toLowerCase(Locale.ROOT);
    }

    private LegacyDiagnostic error(String code, String message, String path) {
        return new LegacyDiagnostic(LegacyDiagnostic.Severity.ERROR, code, message, path);
    }

    private LegacyDiagnostic warning(String code, String message, String path) {
        return new LegacyDiagnostic(LegacyDiagnostic.Severity.WARNING, code, message, path);
    }

    /**
     * Carries either a program or none, together with every diagnostic produced, warnings
     * included.
     */
    public record Compilation(Optional<LegacyStoryProgram> program,
            List<LegacyDiagnostic> diagnostics) {
        /**
         * A null program becomes an empty Optional, and diagnostics are held as an unmodifiable
         * copy so later changes to the caller's list do not affect it.
         */
        public Compilation {
            program = program == null ? Optional.empty() : program;
            diagnostics = List.copyOf(diagnostics);
        }

        /**
         * Warnings do not count; only ERROR severity does.
         */
        public boolean hasErrors() {
            return diagnostics.stream().anyMatch(
                    item -> item.severity() == LegacyDiagnostic.Severity.ERROR);
        }
    }
}
