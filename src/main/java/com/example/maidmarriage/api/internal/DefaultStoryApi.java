/*
 * Runs server-side story sessions. start finds the online player and an owned maid, compiles the
 * scene JSON from the classpath and creates a session whose operation callback goes to built-in
 * maid interactions or registered extensions. It then advances to the first frame and saves it.
 * Live sessions sit in a concurrent map keyed by session id, each holding the adapter, current
 * frame, step count and last operation details. choose and cancel act only on live sessions, while
 * find falls back to saved data of online players. Completion or failure in advance removes the
 * session and publishes a lifecycle event, and a failure also deletes the saved record and
 * rethrows.
 */
package com.example.maidmarriage.api.internal;

import com.example.maidmarriage.api.ApiValue;
import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.api.OperationResult;
import com.example.maidmarriage.api.event.StoryLifecycleEvent;
import com.example.maidmarriage.api.extension.ExtensionResult;
import com.example.maidmarriage.api.extension.StoryExtensionContext;
import com.example.maidmarriage.api.extension.StoryExtensionDispatcher;
import com.example.maidmarriage.api.extension.StoryExtensionRegistries;
import com.example.maidmarriage.api.story.StoryApi;
import com.example.maidmarriage.api.story.StorySessionId;
import com.example.maidmarriage.api.story.StorySessionSnapshot;
import com.example.maidmarriage.api.story.StoryStartRequest;
import com.example.maidmarriage.client.dialoguesystem.v2.LegacySessionFrame;
import com.example.maidmarriage.client.dialoguesystem.v2.LegacyStoryBundle;
import com.example.maidmarriage.client.dialoguesystem.v2.LegacyStoryFacade;
import com.example.maidmarriage.client.dialoguesystem.v2.LegacyStoryProgram;
import com.example.maidmarriage.client.dialoguesystem.v2.LegacyStorySessionAdapter;
import com.example.maidmarriage.compat.LapPillowManager;
import com.example.maidmarriage.compat.MaidCarryChildManager;
import com.example.maidmarriage.compat.MaidDialogueInteractionManager;
import com.example.maidmarriage.compat.MaidHugManager;
import com.example.maidmarriage.compat.MaidKissManager;
import com.example.maidmarriage.compat.MaidStoryInteractionManager;
import com.example.maidmarriage.compat.PetHeadManager;
import com.example.maidmarriage.data.model.StorySessionSaveData;
import com.example.maidmarriage.platform.PlatformServices;
import com.example.maidmarriage.story.api.StoryId;
import com.example.maidmarriage.story.api.StoryValue;
import com.example.maidmarriage.story.runtime.OperationHandle;
import com.example.maidmarriage.story.runtime.StoryRuntimeBindings;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

final class DefaultStoryApi implements StoryApi {

    /**
     * Only used by isContinue, so a caller may send either the bare word or this id's text form to
     * move past a non-choice frame.
     */
    private static final NamespacedId CONTINUE = NamespacedId.parse("maidmarriage:continue");
    private static final NamespacedId STARTED = NamespacedId.parse("maidmarriage:story_started");
    private static final NamespacedId ADVANCED = NamespacedId.parse("maidmarriage:story_advanced");
    private static final NamespacedId CANCELLED = NamespacedId.parse("maidmarriage:story_cancelled");
    private static final NamespacedId SESSION_MISSING = NamespacedId.parse("maidmarriage:story_session_not_found");
    private static final NamespacedId CHOICE_REQUIRED = NamespacedId.parse("maidmarriage:story_choice_required");
    /**
     * Added to the value read from the player at start to form expiresAtTick, which is handed to
     * the data store with every save of the session.
     */
    private static final long SESSION_LIFETIME_TICKS = 36000L;

    private final PlatformServices platform;
    private final HeartPactRuntimeDataStore dataStore;
    private final StoryExtensionRegistries extensions;
    private final StoryExtensionDispatcher extensionDispatcher;
    private final LegacyStoryFacade storyFacade = new LegacyStoryFacade();
    /**
     * Holds only live sessions: entries leave on cancel, on a Completed frame and on any runtime
     * failure during advance, so choose and cancel report SESSION_MISSING afterwards.
     */
    private final Map<StorySessionId, SessionState> sessions = new ConcurrentHashMap<>();

    DefaultStoryApi(
            final PlatformServices platform,
            final HeartPactRuntimeDataStore dataStore,
            final StoryExtensionRegistries extensions
    ) {
        this.platform = Objects.requireNonNull(platform, "platform");
        this.dataStore = Objects.requireNonNull(dataStore, "dataStore");
        this.extensions = Objects.requireNonNull(extensions, "extensions");
        this.extensionDispatcher = new StoryExtensionDispatcher(extensions);
    }

    @Override
    public StorySessionId start(final StoryStartRequest request) {
        Objects.requireNonNull(request, "request");
        // Both lookups throw IllegalArgumentException before anything is compiled or stored, so a
        // rejected request leaves no session behind.
        final ServerPlayer player = ServerApiAccess.findPlayer(request.playerId())
                .orElseThrow(() -> new IllegalArgumentException("Story player is not online: " + request.playerId()));
        final EntityMaid maid = ServerApiAccess.findOwnedMaid(request.playerId(), request.maidId())
                .orElseThrow(() -> new IllegalArgumentException("Story maid is not loaded or owned: " + request.maidId()));
        dataStore.ensureLegacyImported(player, maid);
        final LegacyStoryBundle bundle = loadBundle(request.sceneId());
        final StorySessionId sessionId = StorySessionId.random();
        // The callback must reach the SessionState, but that state needs the adapter returned by
        // createSession, so a one-slot array is captured now and filled after construction; invoke
        // throws IllegalStateException if the callback fires while the slot is still null.
        final SessionState[] stateRef = new SessionState[1];
        final LegacyStorySessionAdapter adapter = bundle.createSession(
                sessionId.value().toString(),
                initialVariables(request.initialVariables()),
                (kind, id, context, arguments) -> invoke(stateRef[0], kind, id, context, arguments)
        );
        final SessionState state = new SessionState(
                sessionId,
                request,
                player,
                maid,
                adapter,
                player.m_284548_().m_46467_() + SESSION_LIFETIME_TICKS
        );
        stateRef[0] = state;
        // Registering before the first advance lets advance remove the entry on completion or
        // failure, and STARTED is published first so it always precedes COMPLETED or FAILED for
        // this session.
        sessions.put(sessionId, state);
        publish(state, StoryLifecycleEvent.Phase.STARTED);
        // If this throws, the session is already removed and FAILED published, persist is skipped
        // and the exception leaves start without returning an id.
        advance(state);
        persist(state);
        return sessionId;
    }

    @Override
    public Optional<StorySessionSnapshot> find(final StorySessionId sessionId) {
        final StorySessionId id = Objects.requireNonNull(sessionId, "sessionId");
        ServerApiAccess.requireServerThread();
        final SessionState active = sessions.get(id);
        if (active != null) {
            return Optional.of(snapshot(active));
        }
        return findPersisted(id);
    }

    @Override
    public OperationResult choose(final StorySessionId sessionId, final String optionId) {
        final StorySessionId id = Objects.requireNonNull(sessionId, "sessionId");
        final String selected = Objects.requireNonNull(optionId, "optionId");
        ServerApiAccess.requireServerThread();
        final SessionState state = sessions.get(id);
        if (state == null) {
            return OperationResult.rejected(SESSION_MISSING, id.value().toString());
        }
        // Only a Choices frame forwards the option id to the adapter, which decides whether it is
        // valid; any other frame accepts only a continue id and then simply advances.
        if (state.frame instanceof LegacySessionFrame.Choices) {
            state.adapter.choose(selected);
        } else if (!isContinue(selected)) {
            return OperationResult.rejected(CHOICE_REQUIRED,
                    "Use 'continue' for a non-choice story frame");
        }
        // A completing advance removes the session from the map, yet persist still runs and saves
        // it with COMPLETED status, so find can later return it from saved data.
        advance(state);
        persist(state);
        return OperationResult.success(ADVANCED);
    }

    @Override
    public OperationResult cancel(final StorySessionId sessionId) {
        final StorySessionId id = Objects.requireNonNull(sessionId, "sessionId");
        ServerApiAccess.requireServerThread();
        // Removing first means a second cancel on the same id gets SESSION_MISSING instead of
        // publishing CANCELLED twice.
        final SessionState state = sessions.remove(id);
        if (state == null) {
            return OperationResult.rejected(SESSION_MISSING, id.value().toString());
        }
        dataStore.removeStorySession(state.request.playerId(), id.value());
        publish(state, StoryLifecycleEvent.Phase.CANCELLED);
        return OperationResult.success(CANCELLED);
    }

    private LegacyStoryBundle loadBundle(final NamespacedId sceneId) {
        String path = sceneId.path();
        // Checked before any rewriting, so the resulting classpath path cannot step out of the
        // scenarios folder through parent segments.
        if (path.contains("..")) {
            throw new IllegalArgumentException("Story path cannot contain '..': " + sceneId);
        }
        // Prefix and extension are both optional: "maidmarriage:scenarios/intro.json" and
        // "maidmarriage:intro" both resolve to
        // "/assets/maidmarriage/dialogue/scenarios/intro.json".
        if (path.startsWith("scenarios/")) {
            path = path.substring("scenarios/".length());
        }
        if (path.endsWith(".json")) {
            path = path.substring(0, path.length() - ".json".length());
        }
        final String resource = "/assets/" + sceneId.namespace() + "/dialogue/scenarios/" + path + ".json";
        try (InputStream stream = DefaultStoryApi.class.getResourceAsStream(resource)) {
            // A missing resource is reported as an unknown scene argument, while a read error
            // below becomes IllegalStateException, so callers can tell bad input from I/O trouble.
            if (stream == null) {
                throw new IllegalArgumentException("Unknown story scene: " + sceneId);
            }
            final String json = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            // The full scene id text is passed as the source name given to the compiled bundle.
            return storyFacade.compileJson(json, sceneId.toString());
        } catch (final IOException exception) {
            throw new IllegalStateException("Failed to read story scene " + sceneId, exception);
        }
    }

    private void advance(final SessionState state) {
        try {
            // step counts successful advances, so right after start it is 1 and the snapshot
            // position reads like "maidmarriage:intro#1".
            state.frame = state.adapter.advance();
            state.step++;
            if (state.frame instanceof LegacySessionFrame.Completed) {
                sessions.remove(state.sessionId);
                publish(state, StoryLifecycleEvent.Phase.COMPLETED);
            }
        } catch (final RuntimeException exception) {
            sessions.remove(state.sessionId);
            dataStore.removeStorySession(state.request.playerId(), state.sessionId.value());
            publish(state, StoryLifecycleEvent.Phase.FAILED);
            throw exception;
        }
    }

    /**
     * Callback the compiled story calls for each operation. Built-in ids run first; other ids must
     * be registered as actions (for ACTION) or as commands (for every other kind). Unregistered
     * EFFECT ids are left to the client, and other unregistered ids throw. Returns a completed
     * handle on every path that does not throw.
     */
    private OperationHandle invoke(
            final SessionState state,
            final LegacyStoryProgram.InvocationKind kind,
            final StoryId id,
            final StoryRuntimeBindings.InvocationContext context,
            final Map<String, StoryValue> arguments
    ) {
        if (state == null) {
            throw new IllegalStateException("Story session is not initialized");
        }
        // Recorded before running, so the snapshot shows which operation was attempted even when
        // it is a client-only one.
        state.lastOperationId = id.toString();
        state.lastOperationArguments = storyArguments(arguments);
        if (invokeBuiltin(state, id.toString(), arguments)) {
            return OperationHandle.completed();
        }
        // Only reached for ids the built-in switch does not know, so built-ins cannot be
        // overridden through the registries.
        final NamespacedId extensionId = NamespacedId.parse(id.toString());
        final boolean registered = kind == LegacyStoryProgram.InvocationKind.ACTION
                ? extensions.actions().find(extensionId).isPresent()
                : extensions.commands().find(extensionId).isPresent();
        if (!registered) {
            if (kind == LegacyStoryProgram.InvocationKind.EFFECT) {
                state.lastOperationStatus = "client_effect";
                return OperationHandle.completed();
            }
            throw new IllegalArgumentException("Story action has no server handler: " + id);
        }
        // The context copies the story's variables at this moment; changes the story makes later
        // are not visible through it.
        final StoryExtensionContext extensionContext = new RuntimeExtensionContext(state, context.variables());
        final ExtensionResult result = kind == LegacyStoryProgram.InvocationKind.ACTION
                ? extensionDispatcher.startAction(
                        extensionId,
                        extensionContext,
                        plainArguments(arguments))
                : extensionDispatcher.executeCommand(
                        extensionId,
                        extensionContext,
                        plainArguments(arguments));
        // The status enum name is lowercased for the snapshot, for example a SUCCESS status would
        // read "success".
        state.lastOperationStatus = result.status().name().toLowerCase();
        state.lastOperationOutputs = result.outputs();
        // REJECTED and FAILED become exceptions so the running advance fails the whole session
        // instead of continuing past a refused step.
        if (result.status() == ExtensionResult.Status.REJECTED
                || result.status() == ExtensionResult.Status.FAILED) {
            throw new IllegalStateException("Story extension rejected " + id + ": " + result.reason());
        }
        return OperationHandle.completed();
    }

    /**
     * Returns true when the id is handled here: server-run interactions set status "completed",
     * and client-only ids set "client_action" without any server call. Returns false for unknown
     * ids so invoke tries the extension registries. Paired ids such as the two hug starts share
     * one handler.
     */
    private boolean invokeBuiltin(
            final SessionState state,
            final String id,
            final Map<String, StoryValue> arguments
    ) {
        final ServerPlayer player = state.player;
        final EntityMaid maid = state.maid;
        switch (id) {
            case "maidmarriage:pet_head" -> PetHeadManager.handlePetHeadRequest(player, maid.m_20148_());
            case "maidmarriage:interaction_kiss" -> MaidKissManager.handleKissRequest(player, maid.m_20148_());
            case "maidmarriage:hug_toggle", "maidmarriage:story_hug_start" ->
                    MaidHugManager.handleHugPoseToggle(player, maid.m_20148_(), true);
            case "maidmarriage:hug_end" -> MaidHugManager.forceStopHugPose(player, maid);
            case "maidmarriage:lap_pillow_start" -> LapPillowManager.handleStart(player, maid.m_20148_());
            case "maidmarriage:lap_pillow_exit" -> LapPillowManager.handleExit(player);
            case "maidmarriage:lap_pillow_pet_player_head" ->
                    LapPillowManager.handlePetPlayerHead(player, maid.m_20148_());
            case "maidmarriage:carry_child", "maidmarriage:carry_child_put_down" ->
                    MaidCarryChildManager.handleCarryToggle(player, maid.m_20148_());
            case "maidmarriage:dialogue_result" -> invokeDialogueResult(player, maid, arguments);
            case "maidmarriage:story_confession_accept" -> invokeStoryAction(player, maid, "confession_accept");
            case "maidmarriage:story_open_proposal_ring_panel" ->
                    invokeStoryAction(player, maid, "open_proposal_ring_panel");
            case "maidmarriage:story_commit_proposal_ring" ->
                    invokeStoryAction(player, maid, "commit_proposal_ring");
            case "maidmarriage:story_open_maid_panel" -> invokeStoryAction(player, maid, "open_marriage_panel");
            case "maidmarriage:story_commit_marriage" -> invokeStoryAction(player, maid, "commit_marriage");
            case "maidmarriage:tutorial_enter" -> invokeStoryAction(player, maid, "tutorial_enter");
            case "maidmarriage:tutorial_skip" -> invokeStoryAction(player, maid, "tutorial_skip");
            case "maidmarriage:tutorial_open_config" -> invokeStoryAction(player, maid, "tutorial_open_config");
            case "maidmarriage:crank_boundary_reject" ->
                    invokeStoryAction(player, maid, "crank_boundary_reject");
            case "maidmarriage:close_interaction", "maidmarriage:close_tutorial_interaction" ->
                    MaidHugManager.forceStopInteraction(player, maid);
            // These ids have no server work; marking them handled keeps invoke from demanding a
            // registered extension for them.
            case "maidmarriage:lift_child",
                    "maidmarriage:open_child_name_screen",
                    "maidmarriage:open_gift_screen",
                    "maidmarriage:open_spirit_offering" -> {
                state.lastOperationStatus = "client_action";
                return true;
            }
            default -> {
                return false;
            }
        }
        // Only reached by cases that fell through the switch after calling a manager; the
        // client-only and default branches return earlier.
        state.lastOperationStatus = "completed";
        return true;
    }

    /**
     * Passes the maid's id from m_20148_() and a fixed action name to the shared story interaction
     * handler.
     */
    private static void invokeStoryAction(
            final ServerPlayer player,
            final EntityMaid maid,
            final String action
    ) {
        MaidStoryInteractionManager.handleStoryAction(player, maid.m_20148_(), action);
    }

    private static void invokeDialogueResult(
            final ServerPlayer player,
            final EntityMaid maid,
            final Map<String, StoryValue> arguments
    ) {
        // moodDelta is only the shared default for the three mood values: arguments moodDelta 2
        // and negativeMoodDelta -1 give positive 2, neutral 2, negative -1. Favor defaults are 2,
        // 0 and -1, and the result key defaults to an empty string.
        final int moodDelta = intArgument(arguments, "moodDelta", 0);
        MaidDialogueInteractionManager.handleDialogueChoiceResult(
                player,
                maid.m_20148_(),
                intArgument(arguments, "positiveFavor", 2),
                intArgument(arguments, "neutralFavor", 0),
                intArgument(arguments, "negativeFavor", -1),
                intArgument(arguments, "positiveMoodDelta", moodDelta),
                intArgument(arguments, "neutralMoodDelta", moodDelta),
                intArgument(arguments, "negativeMoodDelta", moodDelta),
                stringArgument(arguments, "resultKey", "")
        );
    }

    /**
     * Builds the public view of a live session: story variables first, then reserved
     * maidmarriage.* entries, then an immutable copy with the scene, ids, position text and
     * waiting flag.
     */
    private StorySessionSnapshot snapshot(final SessionState state) {
        final Map<String, ApiValue> variables = new LinkedHashMap<>();
        state.adapter.variables().forEach((name, value) -> variables.put(name, apiValue(value)));
        // Put after the story variables, so a story variable with one of these reserved names is
        // overwritten in the snapshot.
        variables.put("maidmarriage.frame", frameValue(state.frame));
        variables.put("maidmarriage.step", new ApiValue.IntegerValue(state.step));
        // lastOperationId stays empty until the first operation runs, so the four last_operation
        // entries appear only after that.
        if (!state.lastOperationId.isBlank()) {
            variables.put("maidmarriage.last_operation", new ApiValue.StringValue(state.lastOperationId));
            variables.put("maidmarriage.last_operation_status", new ApiValue.StringValue(state.lastOperationStatus));
            variables.put("maidmarriage.last_operation_arguments", new ApiValue.MapValue(state.lastOperationArguments));
            variables.put("maidmarriage.last_operation_outputs", new ApiValue.MapValue(state.lastOperationOutputs));
        }
        return new StorySessionSnapshot(
                state.sessionId,
                state.request.sceneId(),
                state.request.playerId(),
                state.request.maidId(),
                state.request.sceneId() + "#" + state.step,
                Map.copyOf(variables),
                waiting(state.frame)
        );
    }

    /**
     * Searches saved sessions of online players only, matching the session id text. A match with
     * no player or maid id ends the search with empty instead of checking further players.
     */
    private Optional<StorySessionSnapshot> findPersisted(final StorySessionId sessionId) {
        for (final ServerPlayer player : ServerApiAccess.requireServerThread().m_6846_().m_11314_()) {
            for (final StorySessionSaveData saved : dataStore.read(player.m_20148_()).storySessions()) {
                if (!saved.sessionId().equals(sessionId.value().toString())) {
                    continue;
                }
                if (saved.playerId() == null || saved.maidId() == null) {
                    return Optional.empty();
                }
                // apiMap's values are statically of wildcard type, so each one goes through the
                // Object overload of apiValue.
                final Map<String, ApiValue> variables = apiMap(saved.variables());
                // Lets callers tell a saved session from a live one and see whether it was ACTIVE,
                // WAITING or COMPLETED when saved.
                variables.put("maidmarriage.persisted_status", new ApiValue.StringValue(saved.status()));
                return Optional.of(new StorySessionSnapshot(
                        sessionId,
                        NamespacedId.parse(saved.sceneId()),
                        UUID.fromString(saved.playerId()),
                        UUID.fromString(saved.maidId()),
                        saved.sceneId() + "#" + saved.instructionIndex(),
                        variables,
                        saved.status().startsWith("WAITING")
                ));
            }
        }
        return Optional.empty();
    }

    /**
     * Saves the current snapshot with a status derived from the frame: Completed gives COMPLETED,
     * Choices or Waiting gives WAITING, and any other frame gives ACTIVE.
     */
    private void persist(final SessionState state) {
        final StorySessionSnapshot snapshot = snapshot(state);
        final String status = state.frame instanceof LegacySessionFrame.Completed
                ? "COMPLETED"
                : waiting(state.frame) ? "WAITING" : "ACTIVE";
        dataStore.saveStorySession(snapshot, status, state.expiresAtTick);
    }

    /**
     * Stamps each lifecycle event with the platform clock rather than the game time.
     */
    private void publish(final SessionState state, final StoryLifecycleEvent.Phase phase) {
        platform.events().publish(new StoryLifecycleEvent(
                state.sessionId,
                state.request.sceneId(),
                phase,
                platform.environment().clock().instant()
        ));
    }

    /**
     * A session is waiting for outside input on a choice list or a Waiting frame; Dialogue and
     * Operation frames are not waiting.
     */
    private static boolean waiting(final LegacySessionFrame frame) {
        return frame instanceof LegacySessionFrame.Choices
                || frame instanceof LegacySessionFrame.Waiting;
    }

    private static boolean isContinue(final String optionId) {
        return optionId.equals("continue") || optionId.equals(CONTINUE.toString());
    }

    /**
     * The story runtime takes string variables, so each typed start value is flattened by
     * displayValue, for example IntegerValue 5 becomes "5".
     */
    private static Map<String, String> initialVariables(final Map<String, ApiValue> values) {
        final Map<String, String> result = new LinkedHashMap<>();
        values.forEach((key, value) -> result.put(key, displayValue(value)));
        return result;
    }

    /**
     * Extensions receive plain Java values; StoryValue kinds not matched by plainValue arrive as
     * empty strings.
     */
    private static Map<String, Object> plainArguments(final Map<String, StoryValue> values) {
        final Map<String, Object> result = new LinkedHashMap<>();
        values.forEach((key, value) -> result.put(key, plainValue(value)));
        return result;
    }

    /**
     * Immutable copy so the stored last-operation arguments cannot change after the snapshot
     * exposes them.
     */
    private static Map<String, ApiValue> storyArguments(final Map<String, StoryValue> values) {
        final Map<String, ApiValue> result = new LinkedHashMap<>();
        values.forEach((key, value) -> result.put(key, apiValue(value)));
        return Map.copyOf(result);
    }

    /**
     * Describes the frame as a map with a "type" entry plus type-specific fields; optional text
     * and description keys are left out when absent. Any frame not matched by the four checks,
     * including the initial Completed, is reported as "completed".
     */
    private static ApiValue frameValue(final LegacySessionFrame frame) {
        final Map<String, ApiValue> value = new LinkedHashMap<>();
        if (frame instanceof LegacySessionFrame.Dialogue dialogue) {
            value.put("type", new ApiValue.StringValue("dialogue"));
            value.put("speaker", new ApiValue.StringValue(dialogue.speaker()));
            dialogue.textKey().ifPresent(text -> value.put("textKey", new ApiValue.StringValue(text)));
            dialogue.narrationKey().ifPresent(text -> value.put("narrationKey", new ApiValue.StringValue(text)));
            final Map<String, ApiValue> presentation = new LinkedHashMap<>();
            dialogue.presentation().forEach((key, text) -> presentation.put(key, new ApiValue.StringValue(text)));
            value.put("presentation", new ApiValue.MapValue(presentation));
        } else if (frame instanceof LegacySessionFrame.Choices choices) {
            value.put("type", new ApiValue.StringValue("choices"));
            final List<ApiValue> options = new ArrayList<>();
            for (final LegacySessionFrame.Choices.Option option : choices.options()) {
                final Map<String, ApiValue> item = new LinkedHashMap<>();
                item.put("id", new ApiValue.StringValue(option.id()));
                item.put("titleKey", new ApiValue.StringValue(option.titleKey()));
                option.descriptionKey().ifPresent(description -> item.put("descriptionKey", new ApiValue.StringValue(description)));
                options.add(new ApiValue.MapValue(item));
            }
            value.put("options", new ApiValue.ListValue(options));
        } else if (frame instanceof LegacySessionFrame.Operation operation) {
            value.put("type", new ApiValue.StringValue("operation"));
            value.put("id", new ApiValue.StringValue(operation.id().toString()));
            value.put("status", new ApiValue.StringValue(operation.handle().status().name().toLowerCase()));
        } else if (frame instanceof LegacySessionFrame.Waiting waiting) {
            value.put("type", new ApiValue.StringValue("waiting"));
            value.put("status", new ApiValue.StringValue(waiting.status().name().toLowerCase()));
        } else {
            value.put("type", new ApiValue.StringValue("completed"));
        }
        return new ApiValue.MapValue(value);
    }

    /**
     * Scalars become their plain text; lists and maps go through plainApiValue and Java collection
     * text, so a list of 1 and 2 becomes "[1, 2]" and a map becomes like "{a=1}".
     */
    private static String displayValue(final ApiValue value) {
        if (value instanceof ApiValue.StringValue stringValue) {
            return stringValue.value();
        }
        if (value instanceof ApiValue.IntegerValue integerValue) {
            return Long.toString(integerValue.value());
        }
        if (value instanceof ApiValue.DecimalValue decimalValue) {
            return Double.toString(decimalValue.value());
        }
        if (value instanceof ApiValue.BooleanValue booleanValue) {
            return Boolean.toString(booleanValue.value());
        }
        if (value instanceof ApiValue.IdValue idValue) {
            return idValue.value().toString();
        }
        return String.valueOf(plainApiValue(value));
    }

    private static Object plainApiValue(final ApiValue value) {
        if (value instanceof ApiValue.StringValue stringValue) {
            return stringValue.value();
        }
        if (value instanceof ApiValue.IntegerValue integerValue) {
            return integerValue.value();
        }
        if (value instanceof ApiValue.DecimalValue decimalValue) {
            return decimalValue.value();
        }
        if (value instanceof ApiValue.BooleanValue booleanValue) {
            return booleanValue.value();
        }
        if (value instanceof ApiValue.IdValue idValue) {
            return idValue.value().toString();
        }
        if (value instanceof ApiValue.ListValue listValue) {
            return listValue.values().stream().map(DefaultStoryApi::plainApiValue).toList();
        }
        // Every value not matched by the earlier checks is treated as a MapValue and converted
        // entry by entry, recursing into nested lists and maps.
        final ApiValue.MapValue mapValue = (ApiValue.MapValue) value;
        final Map<String, Object> map = new LinkedHashMap<>();
        mapValue.values().forEach((key, nested) -> map.put(key, plainApiValue(nested)));
        return map;
    }

    /**
     * Only string, boolean and number story values have a plain form; any other kind becomes an
     * empty string.
     */
    private static Object plainValue(final StoryValue value) {
        if (value instanceof StoryValue.StringValue stringValue) {
            return stringValue.value();
        }
        if (value instanceof StoryValue.BooleanValue booleanValue) {
            return booleanValue.value();
        }
        if (value instanceof StoryValue.NumberValue numberValue) {
            return numberValue.value();
        }
        return "";
    }

    private static ApiValue apiValue(final StoryValue value) {
        if (value instanceof StoryValue.StringValue stringValue) {
            return new ApiValue.StringValue(stringValue.value());
        }
        if (value instanceof StoryValue.BooleanValue booleanValue) {
            return new ApiValue.BooleanValue(booleanValue.value());
        }
        if (value instanceof StoryValue.NumberValue numberValue) {
            // longValueExact throws when the number is not exactly a long, so 3 becomes
            // IntegerValue 3 while 2.5 falls back to DecimalValue 2.5.
            try {
                return new ApiValue.IntegerValue(numberValue.value().longValueExact());
            } catch (final ArithmeticException ignored) {
                return new ApiValue.DecimalValue(numberValue.value().doubleValue());
            }
        }
        return new ApiValue.StringValue("");
    }

    private static Map<String, ApiValue> apiMap(final Map<String, ?> values) {
        final Map<String, ApiValue> result = new LinkedHashMap<>();
        values.forEach((key, value) -> result.put(key, apiValue(value)));
        return result;
    }

    /**
     * Converts saved or extension data to API values: null becomes an empty string, existing
     * ApiValues pass through, and whole-number boxed types become IntegerValue while other Numbers
     * become DecimalValue. Lists and maps convert recursively, with map keys turned to text, and
     * anything else becomes its String.valueOf text.
     */
    private static ApiValue apiValue(final Object value) {
        if (value == null) {
            return new ApiValue.StringValue("");
        }
        if (value instanceof ApiValue apiValue) {
            return apiValue;
        }
        if (value instanceof String string) {
            return new ApiValue.StringValue(string);
        }
        if (value instanceof Boolean bool) {
            return new ApiValue.BooleanValue(bool);
        }
        if (value instanceof Byte || value instanceof Short
                || value instanceof Integer || value instanceof Long) {
            return new ApiValue.IntegerValue(((Number) value).longValue());
        }
        if (value instanceof Number number) {
            return new ApiValue.DecimalValue(number.doubleValue());
        }
        if (value instanceof List<?> list) {
            return new ApiValue.ListValue(list.stream().map(DefaultStoryApi::apiValue).toList());
        }
        if (value instanceof Map<?, ?> map) {
            final Map<String, ApiValue> result = new LinkedHashMap<>();
            map.forEach((key, nested) -> result.put(String.valueOf(key), apiValue(nested)));
            return new ApiValue.MapValue(result);
        }
        return new ApiValue.StringValue(String.valueOf(value));
    }

    /**
     * Reads a numeric argument leniently: a number is truncated by intValue (3.7 gives 3), a
     * string is parsed ("5" gives 5), and a missing key, a non-numeric string such as "abc" or any
     * other kind gives the fallback.
     */
    private static int intArgument(
            final Map<String, StoryValue> arguments,
            final String key,
            final int fallback
    ) {
        final StoryValue value = arguments.get(key);
        if (value instanceof StoryValue.NumberValue number) {
            return number.value().intValue();
        }
        if (value instanceof StoryValue.StringValue string) {
            try {
                return Integer.parseInt(string.value());
            } catch (final NumberFormatException ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    /**
     * Only a string argument is used; a number or boolean under the key yields the fallback.
     */
    private static String stringArgument(
            final Map<String, StoryValue> arguments,
            final String key,
            final String fallback
    ) {
        final StoryValue value = arguments.get(key);
        return value instanceof StoryValue.StringValue string ? string.value() : fallback;
    }

    /**
     * Mutable per-session record. The fixed fields come from start; the rest change on each
     * advance and operation and feed snapshot and persist.
     */
    private static final class SessionState {
        private final StorySessionId sessionId;
        private final StoryStartRequest request;
        private final ServerPlayer player;
        private final EntityMaid maid;
        private final LegacyStorySessionAdapter adapter;
        private final long expiresAtTick;
        /**
         * Starts as Completed until the first advance replaces it, so a snapshot taken before then
         * would report "completed".
         */
        private LegacySessionFrame frame = LegacySessionFrame.Completed.INSTANCE;
        private long step;
        private String lastOperationId = "";
        private String lastOperationStatus = "";
        private Map<String, ApiValue> lastOperationArguments = Map.of();
        private Map<String, ApiValue> lastOperationOutputs = Map.of();

        private SessionState(
                final StorySessionId sessionId,
                final StoryStartRequest request,
                final ServerPlayer player,
                final EntityMaid maid,
                final LegacyStorySessionAdapter adapter,
                final long expiresAtTick
        ) {
            this.sessionId = sessionId;
            this.request = request;
            this.player = player;
            this.maid = maid;
            this.adapter = adapter;
            this.expiresAtTick = expiresAtTick;
        }
    }

    /**
     * View of a session handed to extensions: ids read through to the session's request, while
     * variables are a frozen copy taken at construction.
     */
    private static final class RuntimeExtensionContext implements StoryExtensionContext {
        private final SessionState state;
        private final Map<String, ApiValue> variables;

        private RuntimeExtensionContext(
                final SessionState state,
                final Map<String, StoryValue> variables
        ) {
            this.state = state;
            // Converted once and made immutable so an extension sees a stable set of variables for
            // the whole call.
            final Map<String, ApiValue> converted = new LinkedHashMap<>();
            variables.forEach((key, value) -> converted.put(key, apiValue(value)));
            this.variables = Map.copyOf(converted);
        }

        @Override
        public StorySessionId sessionId() {
            return state.sessionId;
        }

        @Override
        public UUID playerId() {
            return state.request.playerId();
        }

        @Override
        public Optional<UUID> maidId() {
            // Story sessions always have a maid, so this is never empty here.
            return Optional.of(state.request.maidId());
        }

        @Override
        public Map<String, ApiValue> variables() {
            return variables;
        }
    }
}
