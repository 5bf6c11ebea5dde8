/*
 * Wraps a StorySession that runs a lowered legacy story program and turns its raw frames into
 * LegacySessionFrame values for the caller. The constructor binds two internal actions, one for
 * presentation and one for choice context, plus one handler per bundle invocation that forwards to
 * the external handler, then seeds the adapter's own variable map. advance() steps the session,
 * skips internal operations and auto-takes hidden branch choices. It filters choice options by the
 * bundle's conditions, evaluated against that map, and records the offered ids so choose() can
 * reject any other id. After each session step the story's variable writes are copied back by
 * diffing against a snapshot, and updateVariables() lets the caller overwrite values.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

import com.example.maidmarriage.story.api.StoryExpression;
import com.example.maidmarriage.story.api.StoryId;
import com.example.maidmarriage.story.api.StoryValue;
import com.example.maidmarriage.story.runtime.OperationHandle;
import com.example.maidmarriage.story.runtime.StoryFrame;
import com.example.maidmarriage.story.runtime.StoryRuntimeBindings;
import com.example.maidmarriage.story.runtime.StorySession;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public final class LegacyStorySessionAdapter {
    /**
     * Limits session steps in one advance() call, so a story that yields only internal operations
     * or hidden branches ends in an IllegalStateException instead of looping forever.
     */
    private static final int MAX_INTERNAL_STEPS = 10_000;

    private final LegacyStoryBundle bundle;
    private final StorySession session;
    /**
     * Maps presentation keys to rendered strings, written by the SET_PRESENTATION action; this map
     * itself is passed into each Dialogue frame built here.
     */
    private final Map<String, String> presentation = new LinkedHashMap<>();
    /**
     * The adapter's working variables: passed to the StorySession constructor, read for condition
     * evaluation and template rendering, and updated both from story writes and from
     * updateVariables().
     */
    private final Map<String, StoryValue> runtimeVariables = new LinkedHashMap<>();
    /**
     * Last variable map read from the session; synchronizeStoryWrites compares against it so only
     * values the story changed are copied into runtimeVariables.
     */
    private Map<String, StoryValue> sessionSnapshot;
    /**
     * Option ids of the last Choices frame returned; empty after any non-choice frame or once a
     * choice has been made.
     */
    private Set<String> availableChoiceIds = Set.of();
    /**
     * Prompt and per-option descriptions set by SET_CHOICE_CONTEXT, read by adapt() for the next
     * Choices frame and reset by choose().
     */
    private ChoiceContext choiceContext = ChoiceContext.empty();

    LegacyStorySessionAdapter(
            String sessionId,
            LegacyStoryBundle bundle,
            Map<String, String> initialVariables,
            ExternalInvocationHandler externalHandler
    ) {
        this.bundle = bundle;
        StoryRuntimeBindings bindings = new StoryRuntimeBindings();
        // Both internal actions only change adapter state and return completed handles; advance()
        // skips their Operation frames if the session still yields them.
        bindings.registerAction(LegacyStoryLowerer.SET_PRESENTATION,
                (context, arguments) -> applyPresentation(arguments, context.variables()));
        bindings.registerAction(LegacyStoryLowerer.SET_CHOICE_CONTEXT,
                (context, arguments) -> applyChoiceContext(arguments));
        // Each handler captures its own invocation, so the external handler is told the kind and
        // id of the one that fired.
        for (LegacyStoryLowerer.Invocation invocation : bundle.invocations()) {
            StoryRuntimeBindings.Handler handler = (context, arguments) ->
                    externalHandler.invoke(invocation.kind(), invocation.id(), context, arguments);
            if (invocation.kind() == LegacyStoryProgram.InvocationKind.ACTION) {
                bindings.registerAction(invocation.id(), handler);
            } else {
                bindings.registerEffect(invocation.id(), handler);
            }
        }
        // Variables are seeded before the session is built because this map is passed to it.
        runtimeVariables.putAll(initialValues(bundle.variableTypes(), initialVariables));
        this.session = new StorySession(sessionId, bundle.program(), bindings, runtimeVariables);
        // Taking the snapshot here means the first synchronizeStoryWrites copies only values the
        // story changes after construction.
        this.sessionSnapshot = session.variables();
    }

    public LegacySessionFrame advance() {
        for (int step = 0; step < MAX_INTERNAL_STEPS; step++) {
            StoryFrame raw = session.advance();
            // Syncing before choice filtering lets availableChoices see values written by the step
            // just taken.
            synchronizeStoryWrites();
            // Internal operations are handled by the adapter itself and never surface to the caller.
            if (raw instanceof StoryFrame.Operation operation && isInternal(operation.id())) {
                continue;
            }
            // Clearing the ids makes choose() throw until another choice frame is shown.
            if (!(raw instanceof StoryFrame.Choices rawChoices)) {
                availableChoiceIds = Set.of();
                return adapt(raw);
            }
            StoryFrame.Choices visible = availableChoices(rawChoices);
            // Lowered conditional branches are resolved automatically by taking the first available option.
            if (hiddenBranch(visible)) {
                session.choose(visible.options().get(0).id());
                continue;
            }
            availableChoiceIds = visible.options().stream()
                    .map(StoryFrame.Choices.Option::id)
                    .collect(Collectors.toUnmodifiableSet());
            return adapt(visible);
        }
        throw new IllegalStateException("Legacy session exceeded internal advancement limit");
    }

    public void choose(String optionId) {
        // Rejects any id not offered by the last returned Choices frame, including every id after
        // a non-choice frame.
        if (!availableChoiceIds.contains(optionId)) {
            throw new IllegalArgumentException("Legacy choice is unavailable: " + optionId);
        }
        session.choose(optionId);
        // Clearing both fields makes a repeated choose() with the same id throw.
        availableChoiceIds = Set.of();
        choiceContext = ChoiceContext.empty();
    }

    public boolean isCompleted() {
        return session.isCompleted();
    }

    public Map<String, StoryValue> variables() {
        // Map.copyOf returns an immutable copy and throws on null keys or values.
        return Map.copyOf(runtimeVariables);
    }

    public Map<String, String> presentation() {
        return Map.copyOf(presentation);
    }

    public void updateVariables(Map<String, String> variables) {
        if (variables == null) {
            return;
        }
        // Each value is converted by its declared type: BOOLEAN through truthy, anything else or
        // undeclared as a string, with null becoming "".
        variables.forEach((name, value) -> runtimeVariables.put(
                name, typedValue(name, value, bundle.variableTypes())));
    }

    private LegacySessionFrame adapt(StoryFrame frame) {
        if (frame instanceof StoryFrame.Dialogue dialogue) {
            // For non-narration lines, narration comes from the frame's presentation entry under
            // the narration key, and only if that entry is a string value.
            Optional<String> narration = stringValue(dialogue.presentation().get(LegacyStoryLowerer.NARRATION_PRESENTATION_KEY));
            if (dialogue.narration()) {
                // Narration frames drop the speaker and text key and use the text key as the
                // narration instead.
                narration = Optional.of(dialogue.textKey());
                return new LegacySessionFrame.Dialogue("", Optional.empty(), narration, presentation);
            }
            return new LegacySessionFrame.Dialogue(dialogue.speaker(), Optional.of(dialogue.textKey()),
                    narration, presentation);
        }
        if (frame instanceof StoryFrame.Choices choices) {
            List<LegacySessionFrame.Choices.Option> options = new ArrayList<>();
            for (StoryFrame.Choices.Option option : choices.options()) {
                options.add(new LegacySessionFrame.Choices.Option(
                        option.id(),
                        option.textKey(),
                        Optional.ofNullable(choiceContext.descriptions().get(option.id()))
                ));
            }
            return new LegacySessionFrame.Choices(choiceContext.prompt(), options);
        }
        if (frame instanceof StoryFrame.Operation operation) {
            // Any operation kind other than ACTION is reported as EFFECT.
            LegacyStoryProgram.InvocationKind kind =
                    operation.kind() == StoryFrame.Operation.Kind.ACTION
                            ? LegacyStoryProgram.InvocationKind.ACTION
                            : LegacyStoryProgram.InvocationKind.EFFECT;
            return new LegacySessionFrame.Operation(
                    kind, operation.id(), operation.arguments(), operation.handle());
        }
        if (frame instanceof StoryFrame.Waiting waiting) {
            return new LegacySessionFrame.Waiting(waiting.status());
        }
        // Every frame type not matched above is reported as completion.
        return LegacySessionFrame.Completed.INSTANCE;
    }

    private OperationHandle applyPresentation(
            Map<String, StoryValue> arguments,
            Map<String, StoryValue> variables
    ) {
        // Every argument must hold a string (requireString); it is rendered against
        // runtimeVariables before being stored.
        arguments.forEach((key, value) -> presentation.put(
                key, renderTemplate(value.requireString(), runtimeVariables)));
        return OperationHandle.completed();
    }

    private OperationHandle applyChoiceContext(Map<String, StoryValue> arguments) {
        Optional<String> speaker = stringValue(arguments.get("promptSpeaker"));
        Optional<String> text = stringValue(arguments.get("promptText"));
        Optional<String> narration = stringValue(arguments.get("promptNarration"));
        Optional<LegacySessionFrame.Dialogue> prompt = Optional.empty();
        // A prompt exists only when text or narration is a string; the speaker then defaults to
        // "".
        if (text.isPresent() || narration.isPresent()) {
            prompt = Optional.of(new LegacySessionFrame.Dialogue(
                    speaker.orElse(""), text, narration, presentation));
        }
        Map<String, String> descriptions = new LinkedHashMap<>();
        arguments.forEach((key, value) -> {
            // A key such as "description.opt1" stores its string under option id "opt1";
            // non-string values make requireString fail.
            if (key.startsWith("description.")) {
                descriptions.put(key.substring("description.".length()), value.requireString());
            }
        });
        this.choiceContext = new ChoiceContext(prompt, Map.copyOf(descriptions));
        return OperationHandle.completed();
    }

    private Map<String, StoryValue> initialValues(
            Map<String, LegacyStoryLowerer.VariableType> types,
            Map<String, String> provided
    ) {
        Map<String, StoryValue> result = new LinkedHashMap<>();
        Map<String, String> safeProvided = provided == null ? Map.of() : provided;
        // Every declared variable gets a value even if not provided: BOOLEAN uses truthy, so a
        // missing one is false, and other types keep the raw string, missing as "".
        types.forEach((name, type) -> {
            String raw = safeProvided.getOrDefault(name, "");
            result.put(name, type == LegacyStoryLowerer.VariableType.BOOLEAN
                    ? StoryValue.of(truthy(raw)) : StoryValue.of(raw));
        });
        // Undeclared provided names are added as strings without overwriting declared ones; for
        // types {met: BOOLEAN} and provided {met: "yes", gold: "5"}, the result is met=true and
        // gold="5".
        safeProvided.forEach((name, value) -> result.putIfAbsent(name, StoryValue.of(value)));
        return result;
    }

    private StoryValue typedValue(
            String name, String raw, Map<String, LegacyStoryLowerer.VariableType> types
    ) {
        return types.get(name) == LegacyStoryLowerer.VariableType.BOOLEAN
                ? StoryValue.of(truthy(raw)) : StoryValue.of(raw == null ? "" : raw);
    }

    private StoryFrame.Choices availableChoices(StoryFrame.Choices choices) {
        // Conditions are keyed by the session's current instruction index, then by option id.
        Map<String, StoryExpression> conditions =
                bundle.choiceConditions().getOrDefault(session.instructionIndex(), Map.of());
        List<StoryFrame.Choices.Option> available = new ArrayList<>();
        for (StoryFrame.Choices.Option option : choices.options()) {
            StoryExpression condition = conditions.get(option.id());
            // Options without a condition are always kept; a condition that yields a non-boolean
            // throws IllegalArgumentException.
            if (condition == null || requireBoolean(evaluate(condition))) {
                available.add(option);
            }
        }
        // If every option is filtered out, the story cannot continue, so an exception is thrown.
        if (available.isEmpty()) {
            throw new IllegalStateException("Legacy choice has no available options at instruction "
                    + session.instructionIndex());
        }
        return new StoryFrame.Choices(available);
    }

    private StoryValue evaluate(StoryExpression expression) {
        if (expression instanceof StoryExpression.Literal literal) {
            return literal.value();
        }
        if (expression instanceof StoryExpression.Variable variable) {
            // Reading a variable that is not present gives false.
            return runtimeVariables.getOrDefault(variable.name(), StoryValue.of(false));
        }
        if (expression instanceof StoryExpression.Unary unary) {
            StoryValue operand = evaluate(unary.operand());
            return switch (unary.operator()) {
                case NOT -> StoryValue.of(!requireBoolean(operand));
                case NEGATE -> new StoryValue.NumberValue(requireNumber(operand).negate());
            };
        }
        // Any expression that is not a literal, variable or unary expression is treated as binary.
        StoryExpression.Binary binary = (StoryExpression.Binary) expression;
        // AND and OR are handled before both sides are evaluated, so the right side is skipped
        // when the left decides the result.
        if (binary.operator() == StoryExpression.BinaryOperator.AND) {
            return StoryValue.of(requireBoolean(evaluate(binary.left()))
                    && requireBoolean(evaluate(binary.right())));
        }
        if (binary.operator() == StoryExpression.BinaryOperator.OR) {
            return StoryValue.of(requireBoolean(evaluate(binary.left()))
                    || requireBoolean(evaluate(binary.right())));
        }
        StoryValue left = evaluate(binary.left());
        StoryValue right = evaluate(binary.right());
        return switch (binary.operator()) {
            case EQUAL -> StoryValue.of(left.equals(right));
            case NOT_EQUAL -> StoryValue.of(!left.equals(right));
            case LESS -> StoryValue.of(compare(left, right) < 0);
            case LESS_OR_EQUAL -> StoryValue.of(compare(left, right) <= 0);
            case GREATER -> StoryValue.of(compare(left, right) > 0);
            case GREATER_OR_EQUAL -> StoryValue.of(compare(left, right) >= 0);
            case ADD -> new StoryValue.NumberValue(requireNumber(left).add(requireNumber(right)));
            case SUBTRACT -> new StoryValue.NumberValue(requireNumber(left).subtract(requireNumber(right)));
            case MULTIPLY -> new StoryValue.NumberValue(requireNumber(left).multiply(requireNumber(right)));
            // DECIMAL128 rounds to 34 significant digits, so 1/3 gives a rounded result instead of
            // ArithmeticException for a non-terminating quotient; dividing by zero still throws.
            case DIVIDE -> new StoryValue.NumberValue(
                    requireNumber(left).divide(requireNumber(right), MathContext.DECIMAL128));
            case AND, OR -> throw new IllegalStateException("Boolean operator was already handled");
        };
    }

    private int compare(StoryValue left, StoryValue right) {
        // Values are ordered numerically only when both are numbers; otherwise their display
        // strings are compared as text, so the string "10" sorts before "9".
        if (left instanceof StoryValue.NumberValue && right instanceof StoryValue.NumberValue) {
            return requireNumber(left).compareTo(requireNumber(right));
        }
        return displayValue(left).compareTo(displayValue(right));
    }

    private BigDecimal requireNumber(StoryValue value) {
        if (value instanceof StoryValue.NumberValue number) {
            return number.value();
        }
        throw new IllegalArgumentException("Story V2 expression requires a number: " + value);
    }

    private boolean requireBoolean(StoryValue value) {
        if (value instanceof StoryValue.BooleanValue booleanValue) {
            return booleanValue.value();
        }
        throw new IllegalArgumentException("Story V2 expression requires a boolean: " + value);
    }

    private void synchronizeStoryWrites() {
        Map<String, StoryValue> current = session.variables();
        current.forEach((name, value) -> {
            // Only new or changed names are copied, so a value the caller set through
            // updateVariables stays until the story itself changes that variable.
            if (!value.equals(sessionSnapshot.get(name))) {
                runtimeVariables.put(name, value);
            }
        });
        sessionSnapshot = current;
    }

    private boolean hiddenBranch(StoryFrame.Choices choices) {
        // An empty option list is never a hidden branch.
        return !choices.options().isEmpty()
                && choices.options().stream().allMatch(
                option -> option.id().startsWith(LegacyStoryLowerer.HIDDEN_BRANCH_PREFIX));
    }

    private boolean isInternal(StoryId id) {
        return id.equals(LegacyStoryLowerer.SET_PRESENTATION)
                || id.equals(LegacyStoryLowerer.SET_CHOICE_CONTEXT);
    }

    private Optional<String> stringValue(StoryValue value) {
        return value instanceof StoryValue.StringValue string
                ? Optional.of(string.value()) : Optional.empty();
    }

    private boolean truthy(String value) {
        // Null or blank values are false; after trimming and lowercasing, "0", "false", "no" and
        // "off" are false and anything else is true, so " Yes " is true and "OFF" is false.
        if (value == null || value.isBlank()) {
            return false;
        }
        return switch (value.trim().toLowerCase()) {
            case "0", "false", "no", "off" -> false;
            default -> true;
        };
    }

    // Repeats substitution a few times so values that themselves contain placeholders get expanded.
    private String renderTemplate(String raw, Map<String, StoryValue> variables) {
        String rendered = raw;
        // At most three passes; a pass that changes nothing ends early, so "Hi ${name}" with
        // name=Ann becomes "Hi Ann" and the second pass stops.
        for (int pass = 0; pass < 3; pass++) {
            String before = rendered;
            for (Map.Entry<String, StoryValue> entry : variables.entrySet()) {
                String value = displayValue(entry.getValue());
                // "${name}" is replaced before "{name}" so that no stray "$" is left in front of
                // the value.
                rendered = rendered.replace("${" + entry.getKey() + "}", value);
                rendered = rendered.replace("{" + entry.getKey() + "}", value);
            }
            if (before.equals(rendered)) {
                break;
            }
        }
        return rendered;
    }

    private String displayValue(StoryValue value) {
        if (value instanceof StoryValue.StringValue string) {
            return string.value();
        }
        if (value instanceof StoryValue.BooleanValue booleanValue) {
            return Boolean.toString(booleanValue.value());
        }
        if (value instanceof StoryValue.NumberValue number) {
            // toPlainString avoids exponent notation, so 1E+3 renders as "1000"; value kinds not
            // matched here render as "".
            return number.value().toPlainString();
        }
        return "";
    }

    @FunctionalInterface
    public interface ExternalInvocationHandler {
        OperationHandle invoke(
                LegacyStoryProgram.InvocationKind kind,
                StoryId id,
                StoryRuntimeBindings.InvocationContext context,
                Map<String, StoryValue> arguments
        );
    }

    /**
     * Holds the optional prompt dialogue and the option-id-to-description map that describe the
     * next choice; empty() means no prompt and no descriptions.
     */
    private record ChoiceContext(
            Optional<LegacySessionFrame.Dialogue> prompt,
            Map<String, String> descriptions
    ) {
        private static ChoiceContext empty() {
            return new ChoiceContext(Optional.empty(), Map.of());
        }
    }

}
