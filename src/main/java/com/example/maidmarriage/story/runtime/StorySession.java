/*
 * Runs a story program as a step interpreter. advance() walks the current scene from sceneId and
 * instructionIndex, silently applying variable sets, jumps, calls and returns, and stops to emit
 * one frame at dialogue, a choice, an action, an effect, an unfinished wait or completion. A
 * choice parks the session in pendingChoice until choose() picks an option, after which advance()
 * resumes at that option's target. Call pushes a return address, and running off a scene's end or
 * a Return pops it; an empty stack completes the session. Every public method except the
 * constructors is synchronized, so the state is only touched under the session lock.
 */
package com.example.maidmarriage.story.runtime;

import com.example.maidmarriage.story.api.StoryExpression;
import com.example.maidmarriage.story.api.StoryId;
import com.example.maidmarriage.story.api.StoryInstruction;
import com.example.maidmarriage.story.api.StoryProgram;
import com.example.maidmarriage.story.api.StoryValue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Executes one story program, producing one frame per call to {@link #advance()}. */
public final class StorySession {
    /**
     * Caps the frameless iterations of one advance() call, so a Jump back to itself throws after
     * 10,000 loops instead of hanging.
     */
    private static final int MAX_AUTOMATIC_STEPS = 10_000;

    private final String id;
    private final StoryProgram program;
    private final StoryRuntimeBindings bindings;
    private final ExpressionEvaluator evaluator = new ExpressionEvaluator();
    /**
     * The same map instance is handed to the evaluator and to each invocation context.
     */
    private final Map<String, StoryValue> variables = new LinkedHashMap<>();
    /**
     * Each address already points past its Call, so popping it resumes at the next instruction.
     */
    private final Deque<Address> callStack = new ArrayDeque<>();

    private StoryId sceneId;
    private int instructionIndex;
    /**
     * While set, advance() re-emits this choice and never moves instructionIndex.
     */
    private StoryInstruction.Choice pendingChoice;
    private OperationHandle lastAction;
    private OperationHandle lastEffect;
    /**
     * Set only for a handle that blocks advance and was not yet terminal when invoked.
     */
    private OperationHandle blockingOperation;
    private boolean completed;

    public StorySession(String id, StoryProgram program, StoryRuntimeBindings bindings) {
        this(id, program, bindings, Map.of());
    }

    public StorySession(String id, StoryProgram program, StoryRuntimeBindings bindings,
            Map<String, StoryValue> initialVariables) {
        this.id = Objects.requireNonNull(id, "id");
        this.program = Objects.requireNonNull(program, "program");
        this.bindings = Objects.requireNonNull(bindings, "bindings");
        variables.putAll(initialVariables);
        this.sceneId = program.entryScene();
    }

    public synchronized StoryFrame advance() {
        if (completed) return StoryFrame.Completed.INSTANCE;
        // Options are re-filtered on every call, because each condition is evaluated against the
        // current variables.
        if (pendingChoice != null) return choicesFrame(pendingChoice);
        if (blockingOperation != null) {
            if (!blockingOperation.isTerminal()) return new StoryFrame.Waiting(blockingOperation.status());
            // Once the operation is terminal, execution continues at the instruction after it,
            // since the index was already advanced.
            blockingOperation = null;
        }

        for (int steps = 0; steps < MAX_AUTOMATIC_STEPS; steps++) {
            StoryProgram.Scene scene = program.requireScene(sceneId);
            // An index past the end acts as an implicit return to the caller, or completion at top
            // level.
            if (instructionIndex >= scene.instructions().size()) {
                if (!returnFromScene()) return complete();
                continue;
            }
            StoryInstruction instruction = scene.instructions().get(instructionIndex);
            if (instruction instanceof StoryInstruction.Say say) {
                // Incrementing before returning makes the next advance() continue after this line.
                instructionIndex++;
                return new StoryFrame.Dialogue(say.speaker(), say.textKey(), false, say.presentation());
            }
            if (instruction instanceof StoryInstruction.Narrate narrate) {
                instructionIndex++;
                return new StoryFrame.Dialogue("", narrate.textKey(), true, narrate.presentation());
            }
            if (instruction instanceof StoryInstruction.Choice choice) {
                // The index stays on the Choice; only choose() moves it, to the option's target.
                pendingChoice = choice;
                return choicesFrame(choice);
            }
            if (instruction instanceof StoryInstruction.SetVariable set) {
                // The expression sees the old value, so x = x + 1 with x = 2 stores 3.
                variables.put(set.name(), evaluator.evaluate(set.expression(), variables));
                instructionIndex++;
                continue;
            }
            if (instruction instanceof StoryInstruction.Jump jump) {
                // The target is an index in the current scene; one at or past its size is treated
                // as the scene's end.
                instructionIndex = jump.targetIndex();
                continue;
            }
            if (instruction instanceof StoryInstruction.Call call) {
                // A Call at index 3 stores index 4 and starts the callee at 0.
                callStack.push(new Address(sceneId, instructionIndex + 1));
                sceneId = call.sceneId();
                instructionIndex = 0;
                continue;
            }
            if (instruction instanceof StoryInstruction.Return) {
                if (!returnFromScene()) return complete();
                continue;
            }
            if (instruction instanceof StoryInstruction.Action action) {
                Map<String, StoryValue> arguments = evaluateArguments(action.arguments());
                OperationHandle handle = bindings.invokeAction(action.actionId(), context(), arguments);
                lastAction = handle;
                instructionIndex++;
                // Only a non-terminal blocking handle stops later advances; others just become the
                // target of a Wait.
                if (handle.blocksAdvance() && !handle.isTerminal()) blockingOperation = handle;
                return new StoryFrame.Operation(StoryFrame.Operation.Kind.ACTION, action.actionId(), arguments, handle);
            }
            if (instruction instanceof StoryInstruction.Effect effect) {
                Map<String, StoryValue> arguments = evaluateArguments(effect.arguments());
                OperationHandle handle = bindings.invokeEffect(effect.effectId(), context(), arguments);
                lastEffect = handle;
                instructionIndex++;
                if (handle.blocksAdvance() && !handle.isTerminal()) blockingOperation = handle;
                return new StoryFrame.Operation(StoryFrame.Operation.Kind.EFFECT, effect.effectId(), arguments, handle);
            }
            if (instruction instanceof StoryInstruction.Wait wait) {
                // Only the most recent action and effect are checked, and the index stays put, so
                // each advance() re-checks until they finish.
                OperationHandle pending = pendingFor(wait.target());
                if (pending != null) return new StoryFrame.Waiting(pending.status());
                instructionIndex++;
                continue;
            }
            // End completes the session even with callers still on the stack.
            if (instruction instanceof StoryInstruction.End) return complete();
            throw new StoryRuntimeException("Unsupported instruction: " + instruction);
        }
        throw new StoryRuntimeException("Automatic execution limit exceeded in scene " + sceneId);
    }

    /**
     * The first option with this id whose condition holds wins. If none qualifies, it throws and
     * the choice stays pending.
     */
    public synchronized void choose(String optionId) {
        if (pendingChoice == null) throw new StoryRuntimeException("Session is not waiting for a choice");
        for (StoryInstruction.Choice.Option option : pendingChoice.options()) {
            if (!option.id().equals(optionId)) continue;
            if (!conditionMatches(option.condition())) continue;
            instructionIndex = option.targetIndex();
            pendingChoice = null;
            return;
        }
        throw new StoryRuntimeException("Choice is unavailable: " + optionId);
    }

    /**
     * Returns a snapshot, so later execution does not change it.
     */
    public synchronized Map<String, StoryValue> variables() { return Map.copyOf(variables); }

    public synchronized StoryId sceneId() { return sceneId; }

    public synchronized int instructionIndex() { return instructionIndex; }

    public synchronized int callDepth() { return callStack.size(); }

    public synchronized boolean isCompleted() { return completed; }

    private StoryFrame choicesFrame(StoryInstruction.Choice choice) {
        List<StoryFrame.Choices.Option> options = new ArrayList<>();
        for (StoryInstruction.Choice.Option option : choice.options()) {
            if (conditionMatches(option.condition())) {
                options.add(new StoryFrame.Choices.Option(option.id(), option.textKey()));
            }
        }
        // An empty list would leave the session stuck, since no option could be chosen.
        if (options.isEmpty()) throw new StoryRuntimeException("Choice has no available options in scene " + sceneId);
        return new StoryFrame.Choices(options);
    }

    private boolean conditionMatches(StoryExpression condition) {
        // A null condition means the option is always available.
        return condition == null || evaluator.evaluate(condition, variables).requireBoolean();
    }

    private Map<String, StoryValue> evaluateArguments(Map<String, StoryExpression> expressions) {
        Map<String, StoryValue> result = new LinkedHashMap<>();
        expressions.forEach((name, expression) ->
                result.put(name, evaluator.evaluate(expression, variables)));
        // The result is immutable, and Map.copyOf does not promise the insertion order of the
        // arguments.
        return Map.copyOf(result);
    }

    private OperationHandle pendingFor(StoryInstruction.WaitTarget target) {
        // For ALL, a running action is reported before a running effect.
        if ((target == StoryInstruction.WaitTarget.ACTION || target == StoryInstruction.WaitTarget.ALL)
                && lastAction != null && !lastAction.isTerminal()) {
            return lastAction;
        }
        if ((target == StoryInstruction.WaitTarget.EFFECT || target == StoryInstruction.WaitTarget.ALL)
                && lastEffect != null && !lastEffect.isTerminal()) {
            return lastEffect;
        }
        return null;
    }

    private StoryRuntimeBindings.InvocationContext context() {
        return new StoryRuntimeBindings.InvocationContext(id, sceneId, variables);
    }

    /**
     * poll() gives null on an empty stack, which the callers turn into completion.
     */
    private boolean returnFromScene() {
        Address address = callStack.poll();
        if (address == null) return false;
        sceneId = address.sceneId();
        instructionIndex = address.instructionIndex();
        return true;
    }

    private StoryFrame complete() {
        // Clearing the choice keeps the completed check first in advance() and makes choose()
        // throw.
        completed = true;
        pendingChoice = null;
        return StoryFrame.Completed.INSTANCE;
    }

    private record Address(StoryId sceneId, int instructionIndex) {}
}
