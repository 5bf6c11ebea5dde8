/*
 * Drives a dialogue UI from a compiled story program. It wraps a session adapter built from a
 * story bundle and steps it until the session yields a dialogue line, a choice list, a wait or the
 * end, then turns that into a frame view with resolved text and portrait texture. Before stepping,
 * game-side variables held in the runtime context are pushed into the session. Story invocations
 * are forwarded as actions on the runtime context. Public calls start the session lazily, and
 * jumpToNodeAndSettle recompiles the base document from a new entry node and restarts.
 */
package com.example.maidmarriage.client.dialoguesystem.runtime;

import com.example.maidmarriage.client.dialoguesystem.DialogueScenario;
import com.example.maidmarriage.client.dialoguesystem.DialogueScenarioLoader;
import com.example.maidmarriage.client.dialoguesystem.v2.LegacyScenarioDocument;
import com.example.maidmarriage.client.dialoguesystem.v2.LegacySessionFrame;
import com.example.maidmarriage.client.dialoguesystem.v2.LegacyStoryBundle;
import com.example.maidmarriage.client.dialoguesystem.v2.LegacyStoryFacade;
import com.example.maidmarriage.client.dialoguesystem.v2.LegacyStoryProgram;
import com.example.maidmarriage.client.dialoguesystem.v2.LegacyStoryLowerer;
import com.example.maidmarriage.client.dialoguesystem.v2.LegacyStorySessionAdapter;
import com.example.maidmarriage.story.api.StoryId;
import com.example.maidmarriage.story.api.StoryValue;
import com.example.maidmarriage.story.runtime.OperationHandle;
import com.example.maidmarriage.story.runtime.StoryRuntimeBindings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

public final class StoryV2DialogueSessionController implements DialoguePlaybackController {
    /**
     * Cap on session advances within one settle pass; a story that keeps yielding operation frames
     * past it makes settleToDisplayable throw IllegalStateException.
     */
    private static final int MAX_SETTLE_STEPS = 10_000;

    private final DialogueScenarioLoader.LoadedScenario loadedScenario;
    private final DialogueScenario scenario;
    private final LegacyScenarioDocument baseDocument;
    private final LegacyStoryFacade facade = new LegacyStoryFacade();
    private final DialogueRuntimeContext runtimeContext = new DialogueRuntimeContext();
    /**
     * Replaced by jumpToNodeAndSettle; resolveText reads this bundle's text table, so keys resolve
     * against whichever bundle drives the current session.
     */
    private LegacyStoryBundle activeBundle;
    private LegacyStorySessionAdapter sessionAdapter;
    private DialogueFrameView currentFrame;
    /**
     * Stays empty until a presentation map carries a node id.
     */
    private String currentNodeId = "";
    /**
     * Counts dialogue lines shown within the same node, starting at 0 and reset when the node
     * changes.
     */
    private int currentLineIndex;
    private boolean started;
    private boolean ended;
    /**
     * Snapshot of the context variables as of the last push, used by syncVariables to find what
     * changed.
     */
    private Map<String, String> syncedVariables = Map.of();

    public StoryV2DialogueSessionController(DialogueScenarioLoader.LoadedScenario loadedScenario) {
        if (loadedScenario == null || !loadedScenario.usesStoryV2()) {
            throw new IllegalArgumentException("Story V2 controller requires a compiled Story V2 scenario");
        }
        this.loadedScenario = loadedScenario;
        this.scenario = loadedScenario.scenario();
        this.baseDocument = loadedScenario.storyV2Document();
        this.activeBundle = loadedScenario.storyV2Bundle();
        // Before start the frame is the ended view, though the ended field is still false.
        this.currentFrame = endedFrame();
    }

    @Override
    public DialogueRuntimeContext runtimeContext() {
        return runtimeContext;
    }

    @Override
    public void start() {
        // Repeated calls do nothing, so the session is created only once here.
        if (started) {
            return;
        }
        started = true;
        createSession(activeBundle);
        settleToDisplayable();
    }

    @Override
    public boolean isEnded() {
        return ended;
    }

    @Override
    public String currentNodeId() {
        return currentNodeId;
    }

    @Override
    public DialogueFrameView currentFrame() {
        if (!started) {
            start();
        }
        // While a choice list is shown, each read advances the session again so the options can
        // reflect variables changed since; if that step returns anything other than choices, the
        // old frame is kept.
        if (!ended && currentFrame.choiceNode()) {
            syncVariables();
            LegacySessionFrame refreshed = sessionAdapter.advance();
            if (refreshed instanceof LegacySessionFrame.Choices choices) {
                currentFrame = adaptChoices(choices);
            }
        }
        return currentFrame;
    }

    @Override
    public boolean advance() {
        if (!started) {
            start();
        }
        // Choice frames can only be left through choose.
        if (ended || currentFrame.choiceNode()) {
            return false;
        }
        syncVariables();
        settleToDisplayable();
        // False when this step reached the end of the story.
        return !ended;
    }

    @Override
    public boolean choose(String choiceId) {
        if (!started) {
            start();
        }
        if (ended || !currentFrame.choiceNode()) {
            return false;
        }
        syncVariables();
        try {
            sessionAdapter.choose(choiceId);
        } catch (IllegalArgumentException exception) {
            return false;
        }
        settleToDisplayable();
        return true;
    }

    @Override
    public void jumpToNodeAndSettle(String nodeId) {
        // Only node ids present in the base document are accepted; otherwise the running session
        // is left untouched.
        if (nodeId == null || nodeId.isBlank() || !baseDocument.nodes().containsKey(nodeId)) {
            return;
        }
        // Same id and nodes as the base document with only the entry node replaced, so the
        // recompiled story begins at the requested node.
        LegacyScenarioDocument resumedDocument = new LegacyScenarioDocument(
                baseDocument.id(),
                nodeId,
                baseDocument.nodes()
        );
        activeBundle = facade.compile(resumedDocument);
        // Cleared so the first line of the new session always counts as a node change; jumping to
        // node "x" compares "" with "x" and sets the line index to 0.
        currentNodeId = "";
        currentLineIndex = 0;
        ended = false;
        // Set so later public calls do not run start again over the new session.
        started = true;
        createSession(activeBundle);
        settleToDisplayable();
    }

    private void createSession(LegacyStoryBundle bundle) {
        // The session reads the context's variable view and routes every invocation to
        // handleInvocation.
        sessionAdapter = bundle.createSession(
                "forge-client:" + scenario.id,
                runtimeContext.variablesView(),
                this::handleInvocation
        );
        // Emptying the snapshot makes the following sync push every current context variable into
        // the new session.
        syncedVariables = Map.of();
        syncVariables();
    }

    private OperationHandle handleInvocation(
            LegacyStoryProgram.InvocationKind kind,
            StoryId id,
            StoryRuntimeBindings.InvocationContext context,
            Map<String, StoryValue> arguments
    ) {
        // Applies the adapter's current presentation first, so the emitted action sees the
        // portrait, expression and animation in effect; the null check covers a call before any
        // adapter is assigned.
        applyPresentation(sessionAdapter == null ? Map.of() : sessionAdapter.presentation());
        Map<String, String> params = new LinkedHashMap<>();
        // Arguments become display strings in their original order.
        arguments.forEach((name, value) -> params.put(name, displayValue(value)));
        runtimeContext.emitAction(id.toString(), params);
        // Reported completed at once, so the story never waits on the emitted action.
        return OperationHandle.completed();
    }

    private void settleToDisplayable() {
        for (int step = 0; step < MAX_SETTLE_STEPS; step++) {
            syncVariables();
            LegacySessionFrame frame = sessionAdapter.advance();
            // Operation frames are not displayable; their side effects run through
            // handleInvocation and the loop steps on.
            if (frame instanceof LegacySessionFrame.Operation) {
                continue;
            }
            // Waiting keeps whatever frame is already shown.
            if (frame instanceof LegacySessionFrame.Waiting) {
                return;
            }
            if (frame instanceof LegacySessionFrame.Dialogue dialogue) {
                currentFrame = adaptDialogue(dialogue);
                return;
            }
            if (frame instanceof LegacySessionFrame.Choices choices) {
                currentFrame = adaptChoices(choices);
                return;
            }
            // Any other frame kind is taken as the end of the story.
            ended = true;
            currentFrame = endedFrame();
            return;
        }
        throw new IllegalStateException("Story V2 session exceeded UI settlement limit");
    }

    private DialogueFrameView adaptDialogue(LegacySessionFrame.Dialogue dialogue) {
        applyPresentation(dialogue.presentation());
        updateNodeAndLineIndex();
        String speaker = runtimeContext.renderTemplate(dialogue.speaker());
        String text = resolveText(dialogue.textKey());
        String narration = resolveText(dialogue.narrationKey());
        return frame(speaker, text, narration, false, List.of());
    }

    private DialogueFrameView adaptChoices(LegacySessionFrame.Choices choices) {
        // Without a prompt the speaker, text and narration are empty strings.
        LegacySessionFrame.Dialogue prompt = choices.prompt().orElse(null);
        if (prompt != null) {
            applyPresentation(prompt.presentation());
        } else {
            applyPresentation(sessionAdapter.presentation());
        }
        // Choice frames never raise the line index; they only reset it when the node changes.
        String previousNode = currentNodeId;
        updateNode(true);
        if (!previousNode.equals(currentNodeId)) {
            currentLineIndex = 0;
        }
        List<DialogueChoiceView> options = new ArrayList<>();
        for (LegacySessionFrame.Choices.Option option : choices.options()) {
            // Every option is marked available; the title key is always present, the description
            // optional.
            options.add(new DialogueChoiceView(
                    option.id(),
                    resolveText(Optional.of(option.titleKey())),
                    resolveText(option.descriptionKey()),
                    true
            ));
        }
        return frame(
                prompt == null ? "" : runtimeContext.renderTemplate(prompt.speaker()),
                prompt == null ? "" : resolveText(prompt.textKey()),
                prompt == null ? "" : resolveText(prompt.narrationKey()),
                true,
                List.copyOf(options)
        );
    }

    private DialogueFrameView frame(
            String speaker,
            String text,
            String narration,
            boolean choices,
            List<DialogueChoiceView> options
    ) {
        // Portrait, expression and animation are read from the runtime context at build time; the
        // ended flag is always false here.
        return new DialogueFrameView(
                scenario.id,
                currentNodeId,
                currentLineIndex,
                speaker,
                text,
                narration,
                runtimeContext.currentPortrait(),
                resolvePortraitTexture(runtimeContext.currentPortrait(), runtimeContext.currentExpression()),
                runtimeContext.currentExpression(),
                runtimeContext.currentAnimation(),
                choices,
                false,
                options
        );
    }

    private DialogueFrameView endedFrame() {
        // Empty text, no choices and the ended flag set, while keeping the last node, line index
        // and portrait.
        return new DialogueFrameView(
                scenario.id,
                currentNodeId,
                currentLineIndex,
                "",
                "",
                "",
                runtimeContext.currentPortrait(),
                resolvePortraitTexture(runtimeContext.currentPortrait(), runtimeContext.currentExpression()),
                runtimeContext.currentExpression(),
                runtimeContext.currentAnimation(),
                false,
                true,
                List.of()
        );
    }

    /**
     * Only keys present overwrite context state, so a missing key keeps the previous portrait,
     * expression or animation.
     */
    private void applyPresentation(Map<String, String> presentation) {
        if (presentation == null) {
            return;
        }
        setIfPresent(presentation, "portrait", runtimeContext::setCurrentPortrait);
        setIfPresent(presentation, "expression", runtimeContext::setCurrentExpression);
        setIfPresent(presentation, "animation", runtimeContext::setCurrentAnimation);
        // Updates the context's node id only; the controller's own node field changes through
        // updateNode.
        String nodeId = presentation.getOrDefault(LegacyStoryLowerer.NODE_PRESENTATION_KEY, "");
        if (!nodeId.isBlank()) {
            runtimeContext.setCurrentNodeId(nodeId);
        }
    }

    private void setIfPresent(Map<String, String> presentation, String key, Consumer<String> setter) {
        if (presentation.containsKey(key)) {
            setter.accept(runtimeContext.renderTemplate(presentation.get(key)));
        }
    }

    private void updateNodeAndLineIndex() {
        String previousNode = currentNodeId;
        updateNode(true);
        // Example: two lines in node "a" then one in "b" give indices 0, 1, 0; with no node id in
        // the presentation the node is unchanged, so the index keeps rising.
        currentLineIndex = previousNode.equals(currentNodeId) ? currentLineIndex + 1 : 0;
    }

    /**
     * Both callers pass true, so a missing node id leaves the node and line index as they were.
     */
    private void updateNode(boolean preserveWhenMissing) {
        String nodeId = sessionAdapter.presentation().getOrDefault(LegacyStoryLowerer.NODE_PRESENTATION_KEY, "");
        if (!nodeId.isBlank()) {
            currentNodeId = nodeId;
            runtimeContext.setCurrentNodeId(nodeId);
        } else if (!preserveWhenMissing) {
            currentLineIndex = 0;
        }
    }

    private String resolveText(Optional<String> key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        // A key absent from the text table is rendered as its own text.
        String raw = activeBundle.textTable().find(key.orElseThrow()).orElse(key.orElseThrow());
        return runtimeContext.renderTemplate(raw);
    }

    private String resolvePortraitTexture(String portraitId, String expressionId) {
        if (portraitId == null || portraitId.isBlank()) {
            return "";
        }
        // An unknown portrait id yields an empty texture.
        DialogueScenario.PortraitProfile profile = scenario.portraits.get(portraitId);
        if (profile == null) {
            return "";
        }
        String expression = expressionId == null || expressionId.isBlank() ? profile.defaultExpression : expressionId;
        // A blank expression falls back to the profile default; an expression with no entry falls
        // back to the profile's base texture.
        return profile.expressions.getOrDefault(expression, profile.texture);
    }

    // Only variables the game changed since the last sync, so that what the story itself set stays.
    private void syncVariables() {
        if (sessionAdapter != null) {
            Map<String, String> changed = new LinkedHashMap<>(runtimeContext.variablesView());
            // Entries equal to the snapshot are dropped, and variables removed from the context
            // are never sent. Example: snapshot {gold=5}, context {gold=7, mood=happy} pushes
            // both; context {gold=5} pushes nothing.
            changed.entrySet().removeIf(entry -> entry.getValue().equals(syncedVariables.get(entry.getKey())));
            sessionAdapter.updateVariables(changed);
            // Taken after the push, so the next sync diffs against what the session has just
            // received.
            syncedVariables = Map.copyOf(runtimeContext.variablesView());
        }
    }

    private String displayValue(StoryValue value) {
        if (value instanceof StoryValue.StringValue stringValue) {
            return stringValue.value();
        }
        if (value instanceof StoryValue.BooleanValue booleanValue) {
            return Boolean.toString(booleanValue.value());
        }
        if (value instanceof StoryValue.NumberValue numberValue) {
            return numberValue.value().toPlainString();
        }
        // Any other value kind is shown as an empty string.
        return "";
    }
}
