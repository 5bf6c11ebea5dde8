/*
 * Decides whether a player may start or end one of seven maid interactions, and dispatches the
 * interaction if allowed. check runs an ordered chain of guards over the request, and the first
 * failing guard's reason id is returned. perform re-runs check, then resolves the player and maid
 * again and hands off to the matching manager. Both paths go through normalize, so alias ids
 * behave like their canonical ones. Rejections and starts are each published as an
 * InteractionEvent stamped with the platform clock.
 */
package com.example.maidmarriage.api.internal;

import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.api.OperationResult;
import com.example.maidmarriage.api.event.InteractionEvent;
import com.example.maidmarriage.api.interaction.InteractionApi;
import com.example.maidmarriage.api.interaction.InteractionAvailability;
import com.example.maidmarriage.api.interaction.InteractionRequest;
import com.example.maidmarriage.compat.LapPillowManager;
import com.example.maidmarriage.compat.MaidHugManager;
import com.example.maidmarriage.compat.MaidKissManager;
import com.example.maidmarriage.compat.MaidMoodManager;
import com.example.maidmarriage.compat.MaidRelationshipManager;
import com.example.maidmarriage.compat.PetHeadManager;
import com.example.maidmarriage.compat.RelationStage;
import com.example.maidmarriage.data.MaidMoodData;
import com.example.maidmarriage.entity.MaidChildEntity;
import com.example.maidmarriage.platform.PlatformServices;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

final class DefaultInteractionApi implements InteractionApi {
    /**
     * Canonical interaction ids; normalize maps the alias ids onto these, and known accepts only
     * these seven.
     */
    static final NamespacedId OPEN = NamespacedId.parse("maidmarriage:interaction_open");
    static final NamespacedId CLOSE = NamespacedId.parse("maidmarriage:interaction_close");
    static final NamespacedId PET_HEAD = NamespacedId.parse("maidmarriage:pet_head");
    static final NamespacedId HUG = NamespacedId.parse("maidmarriage:hug");
    static final NamespacedId KISS = NamespacedId.parse("maidmarriage:kiss");
    static final NamespacedId LAP_PILLOW = NamespacedId.parse("maidmarriage:lap_pillow");
    static final NamespacedId LAP_PILLOW_EXIT = NamespacedId.parse("maidmarriage:lap_pillow_exit");
    /**
     * Reason ids carried by InteractionAvailability; AVAILABLE marks success and the rest name the
     * guard in check that failed.
     */
    private static final NamespacedId AVAILABLE = NamespacedId.parse("maidmarriage:available");
    private static final NamespacedId UNKNOWN = NamespacedId.parse("maidmarriage:unknown_interaction");
    private static final NamespacedId PLAYER_MISSING = NamespacedId.parse("maidmarriage:player_not_online");
    private static final NamespacedId MAID_MISSING = NamespacedId.parse("maidmarriage:maid_not_found");
    private static final NamespacedId NOT_OWNER = NamespacedId.parse("maidmarriage:not_owner");
    private static final NamespacedId TOO_FAR = NamespacedId.parse("maidmarriage:too_far");
    private static final NamespacedId RELATIONSHIP_LOW =
        NamespacedId.parse("maidmarriage:relationship_too_low");
    private static final NamespacedId MOOD_LOW = NamespacedId.parse("maidmarriage:mood_too_low");
    private static final NamespacedId INTERACTION_REQUIRED =
        NamespacedId.parse("maidmarriage:interaction_required");
    private static final NamespacedId INVALID_STATE = NamespacedId.parse("maidmarriage:invalid_state");

    /**
     * Squared limit of 20.25; LAP_PILLOW gets the tighter 5.0625 instead.
     */
    private static final double GENERAL_RANGE_SQR = 4.5D * 4.5D;
    private static final double LAP_PILLOW_RANGE_SQR = 2.25D * 2.25D;
    /**
     * Minimum relation stage per interaction; ids absent here, such as OPEN or PET_HEAD, have no
     * stage requirement.
     */
    private static final Map<NamespacedId, RelationStage> REQUIRED_STAGES = Map.of(
        HUG, RelationStage.CLOSE,
        KISS, RelationStage.DATING,
        LAP_PILLOW, RelationStage.DATING);

    private final PlatformServices platform;
    private final HeartPactRuntimeDataStore dataStore;

    /**
     * Both collaborators are mandatory, and a null fails at construction rather than on first use.
     */
    DefaultInteractionApi(PlatformServices platform, HeartPactRuntimeDataStore dataStore) {
        this.platform = Objects.requireNonNull(platform, "platform");
        this.dataStore = Objects.requireNonNull(dataStore, "dataStore");
    }

    @Override
    public InteractionAvailability check(InteractionRequest request) {
        Objects.requireNonNull(request, "request");
        // Aliases are resolved before any check, so for example hug_toggle is checked exactly as
        // HUG.
        NamespacedId interactionId = normalize(request.interactionId());
        if (!known(interactionId)) {
            return unavailable(UNKNOWN);
        }
        Optional<ServerPlayer> playerResult = ServerApiAccess.findPlayer(request.playerId());
        if (playerResult.isEmpty()) {
            return unavailable(PLAYER_MISSING);
        }
        ServerPlayer player = playerResult.orElseThrow();
        Optional<EntityMaid> maidResult = ServerApiAccess.findMaid(request.maidId());
        if (maidResult.isEmpty()) {
            return unavailable(MAID_MISSING);
        }
        EntityMaid maid = maidResult.orElseThrow();
        // Ownership is tested through m_21830_ on the maid; its false result yields NOT_OWNER.
        if (!maid.m_21830_(player)) {
            return unavailable(NOT_OWNER);
        }
        // CLOSE and LAP_PILLOW_EXIT return here, before the liveness, range, stage and mood
        // guards, so ending an interaction only needs the matching state to be active.
        if (interactionId.equals(CLOSE)) {
            return MaidHugManager.isInteractionState(maid, player)
                ? available() : unavailable(INVALID_STATE);
        }
        if (interactionId.equals(LAP_PILLOW_EXIT)) {
            return LapPillowManager.isPlayerInLapPillow(player)
                ? available() : unavailable(INVALID_STATE);
        }
        // Every later guard assumes both entities pass m_6084_ and share the same m_9236_ value;
        // otherwise the result is INVALID_STATE.
        if (!maid.m_6084_() || !player.m_6084_() || maid.m_9236_() != player.m_9236_()) {
            return unavailable(INVALID_STATE);
        }
        double range = interactionId.equals(LAP_PILLOW) ? LAP_PILLOW_RANGE_SQR : GENERAL_RANGE_SQR;
        // The range limit is waived while an interaction state is active between this maid and
        // player.
        if (!MaidHugManager.isInteractionState(maid, player) && maid.m_20280_(player) > range) {
            return unavailable(TOO_FAR);
        }
        RelationStage required = REQUIRED_STAGES.get(interactionId);
        // Stages are compared by enum ordinal, so this depends on RelationStage being declared
        // from lowest to highest.
        if (required != null
            && MaidRelationshipManager.resolveStage(maid).ordinal() < required.ordinal()) {
            return unavailable(RELATIONSHIP_LOW);
        }
        // HUG and KISS also need an active interaction state, which OPEN sets up through perform.
        if ((interactionId.equals(HUG) || interactionId.equals(KISS))
            && !MaidHugManager.isInteractionState(maid, player)) {
            return unavailable(INTERACTION_REQUIRED);
        }
        // Guards run in order, so a KISS attempted below DATING reports RELATIONSHIP_LOW even when
        // the child check below would also fail.
        if ((interactionId.equals(HUG) || interactionId.equals(KISS)
            || interactionId.equals(LAP_PILLOW))
            && MaidChildEntity.shouldStayChild(maid)) {
            return unavailable(INVALID_STATE);
        }
        // Petting the head is allowed either during an interaction state or while the maid is in
        // the sitting pose.
        if (interactionId.equals(PET_HEAD)
            && !MaidHugManager.isInteractionState(maid, player)
            && !maid.isMaidInSittingPose()) {
            return unavailable(INVALID_STATE);
        }
        MaidMoodData.MoodState mood = MaidMoodManager.state(maid);
        // DEPRESSED and GENERAL moods block the four affection interactions; OPEN, CLOSE and
        // LAP_PILLOW_EXIT are not mood-gated.
        if ((interactionId.equals(PET_HEAD) || interactionId.equals(HUG)
            || interactionId.equals(KISS) || interactionId.equals(LAP_PILLOW))
            && (mood == MaidMoodData.MoodState.DEPRESSED || mood == MaidMoodData.MoodState.GENERAL)) {
            return unavailable(MOOD_LOW);
        }
        return available();
    }

    @Override
    public OperationResult perform(InteractionRequest request) {
        // Every guard in check runs again here, so perform needs no separate validation.
        InteractionAvailability availability = check(request);
        if (!availability.available()) {
            publish(request, InteractionEvent.Outcome.REJECTED);
            // The rejection detail uses the request's id as sent, which may be an alias, while the
            // published event carries the normalized id.
            return OperationResult.rejected(availability.reason(), request.interactionId().toString());
        }
        ServerPlayer player = ServerApiAccess.findPlayer(request.playerId()).orElseThrow();
        // The lookups repeat what check already confirmed, so orElseThrow is expected to find a
        // value at this point.
        EntityMaid maid = ServerApiAccess.findOwnedMaid(request.playerId(), request.maidId()).orElseThrow();
        // Runs before any manager call, so each interaction sees the imported legacy data for this
        // player and maid.
        dataStore.ensureLegacyImported(player, maid);

        NamespacedId interactionId = normalize(request.interactionId());
        // Each branch forwards the maid's m_20148_ value, or the maid itself, to one manager;
        // since known has already passed, exactly one branch matches.
        if (interactionId.equals(OPEN)) {
            MaidHugManager.handleInteractionToggle(player, maid.m_20148_());
        } else if (interactionId.equals(CLOSE)) {
            MaidHugManager.forceStopInteraction(player, maid);
        } else if (interactionId.equals(PET_HEAD)) {
            PetHeadManager.handlePetHeadRequest(player, maid.m_20148_());
        } else if (interactionId.equals(HUG)) {
            MaidHugManager.handleHugPoseToggle(player, maid.m_20148_(), false);
        } else if (interactionId.equals(KISS)) {
            MaidKissManager.handleKissRequest(player, maid.m_20148_());
        } else if (interactionId.equals(LAP_PILLOW)) {
            LapPillowManager.handleStart(player, maid.m_20148_());
        } else if (interactionId.equals(LAP_PILLOW_EXIT)) {
            LapPillowManager.handleExit(player);
        }
        // STARTED is published once the dispatch returns, whatever the manager actually did with
        // the request.
        publish(request, InteractionEvent.Outcome.STARTED);
        return OperationResult.success(interactionId);
    }

    /**
     * The timestamp comes from the platform's environment clock, not the system clock.
     */
    private void publish(InteractionRequest request, InteractionEvent.Outcome outcome) {
        platform.events().publish(new InteractionEvent(normalize(request.interactionId()),
            request.playerId(), request.maidId(), outcome, platform.environment().clock().instant()));
    }

    /**
     * Only the three listed aliases are rewritten; any other id is returned unchanged and is then
     * judged by known.
     */
    private static NamespacedId normalize(NamespacedId id) {
        if (id.equals(NamespacedId.parse("maidmarriage:interaction_kiss"))) return KISS;
        if (id.equals(NamespacedId.parse("maidmarriage:hug_toggle"))) return HUG;
        if (id.equals(NamespacedId.parse("maidmarriage:lap_pillow_start"))) return LAP_PILLOW;
        return id;
    }

    private static boolean known(NamespacedId id) {
        return id.equals(OPEN) || id.equals(CLOSE) || id.equals(PET_HEAD) || id.equals(HUG)
            || id.equals(KISS) || id.equals(LAP_PILLOW) || id.equals(LAP_PILLOW_EXIT);
    }

    /**
     * Success always reports the AVAILABLE reason, so callers can read reason() on both outcomes.
     */
    private static InteractionAvailability available() {
        return new InteractionAvailability(true, AVAILABLE);
    }

    private static InteractionAvailability unavailable(NamespacedId reason) {
        return new InteractionAvailability(false, reason);
    }
}
