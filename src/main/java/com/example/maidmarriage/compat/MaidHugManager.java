/*
 * Keeps the interaction mode and the hug pose in static concurrent maps on the server, and mirrors
 * the hug poses to clients. Requests come in through the two toggle methods. Each one resolves the
 * player's own maid with findOwnedMaid, checks reach with inRange, and then either ends or starts
 * the state. Starting or stopping a hug also goes through MaidActionState, whose start and stop
 * call syncToClients, so hugs, lap rests and actions are broadcast together. The client half only
 * stores the last broadcast hug starts and turns them into an eased pose progress.
 */
package com.example.maidmarriage.compat;

import com.example.maidmarriage.config.DialogueScriptManager;
import com.example.maidmarriage.core.interaction.DailyInteractionPolicy;
import com.example.maidmarriage.core.interaction.DailyInteractionState;
import com.example.maidmarriage.entity.MaidChildEntity;
import com.example.maidmarriage.network.ModNetworking;
import com.example.maidmarriage.network.payload.IntimacyStatePayload;
import com.example.maidmarriage.platform.forge.maid.ForgeMaidFacade;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Server side of the interaction mode between a player and their maid, and of the hug pose.
 */
@Mod.EventBusSubscriber(modid = "maidmarriage", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MaidHugManager {
    /**
     * Squared reach, 20.25 for a reach of 4.5, compared against the squared distance in inRange by
     * both toggles.
     */
    static final double INTERACTION_RANGE_SQR = 4.5D * 4.5D;
    private static final String TAG_MORNING_KISS_DAY = "maidmarriage_morning_kiss_interaction_day";
    private static final DailyInteractionPolicy DAILY_INTERACTION = new DailyInteractionPolicy();
    // maid -> the player she is interacting with
    private static final Map<UUID, UUID> INTERACTIONS = new ConcurrentHashMap<>();
    // player -> the maid they hug, and the game time the pose began
    private static final Map<UUID, HugPose> HUG_POSES = new ConcurrentHashMap<>();
    /**
     * Ticks a new hug pose takes on the client to ease from progress 0 to 1.
     */
    private static final float HUG_EASE_TICKS = 10.0F;
    // client: player -> game time their hug pose began
    private static volatile Map<UUID, Long> clientHugStarts = Map.of();

    private MaidHugManager() {
    }

    /**
     * A second request from the player already interacting with this maid closes the interaction,
     * and it does so before any range check, so it can be closed from afar.
     */
    public static void handleInteractionToggle(ServerPlayer player, UUID maidId) {
        EntityMaid maid = findOwnedMaid(player, maidId);
        if (maid == null) {
            return;
        }
        if (isInteractionState(maid, player)) {
            forceStopInteraction(player, maid);
            return;
        }
        if (!inRange(player, maid, INTERACTION_RANGE_SQR)) {
            return;
        }
        // The pair is recorded first; then the maid stops moving and turns to the player.
        INTERACTIONS.put(maid.m_20148_(), player.m_20148_());
        ForgeMaidFacade facade = ForgeMaidFacade.require(maid);
        facade.stopNavigation();
        facade.lookAt(player, 30.0F, 30.0F);
        player.m_213846_(DialogueScriptManager.componentForPlayer(player, "message.maidmarriage.interaction.open",
                maid.m_5446_()));
        beginDailyInteraction(maid);
    }

    // Opening the interaction is the day's interaction: it ends longing and may bring a morning kiss.
    private static void beginDailyInteraction(EntityMaid maid) {
        CompoundTag tag = maid.getPersistentData();
        DailyInteractionState state = new DailyInteractionState(
                ForgeMaidFacade.require(maid).moodData().lastInteractionDay(),
                tag.m_128441_(TAG_MORNING_KISS_DAY) ? tag.m_128454_(TAG_MORNING_KISS_DAY) : DailyInteractionState.UNSET_DAY);
        DailyInteractionPolicy.InteractionResult result = DAILY_INTERACTION.beginInteraction(state,
                MaidRelationshipManager.coreStage(maid), MaidMoodManager.clock(maid), MaidMoodManager.random(maid));
        // Both days in the policy's result are written back: the interaction day through the mood
        // manager, the kiss-attempt day into the tag.
        MaidMoodManager.markInteraction(maid, result.state().lastInteractionDay());
        tag.m_128356_(TAG_MORNING_KISS_DAY, result.state().lastMorningKissAttemptDay());
        if (result.morningKissTriggered()) {
            // A kiss is a moment action, so it lapses on its own after
            // MaidActionState.MOMENT_TICKS without any stop call.
            MaidActionState.start(maid, MaidActionState.Action.KISS);
            RomanceSleepManager.speakSingleLineWithChat(maid, "dialogue.maidmarriage.morning_kiss");
        }
    }

    public static boolean isInteractionState(@Nullable EntityMaid maid, @Nullable Player player) {
        return maid != null && player != null && player.m_20148_().equals(INTERACTIONS.get(maid.m_20148_()));
    }

    @Nullable
    public static Player getInteractionPlayer(EntityMaid maid) {
        UUID playerId = INTERACTIONS.get(maid.m_20148_());
        // Null when no interaction is recorded or the maid is not in a server level; otherwise the
        // player is looked up by id through that level's server.
        return playerId != null && maid.m_9236_() instanceof ServerLevel level
                ? level.m_7654_().m_6846_().m_11259_(playerId) : null;
    }

    public static void forceStopInteraction(ServerPlayer player, EntityMaid maid) {
        // The two-argument remove clears the entry only if it names this player, so another
        // player's interaction with the maid is left alone and no message is sent.
        if (!INTERACTIONS.remove(maid.m_20148_(), player.m_20148_())) {
            return;
        }
        forceStopHugPose(player, maid);
        player.m_213846_(DialogueScriptManager.componentForPlayer(player, "message.maidmarriage.interaction.close",
                maid.m_5446_()));
    }

    public static void handleHugPoseToggle(ServerPlayer player, UUID maidId, boolean storyTriggered) {
        EntityMaid maid = findOwnedMaid(player, maidId);
        if (maid == null) {
            return;
        }
        HugPose current = HUG_POSES.get(player.m_20148_());
        // Asking again for the maid already hugged ends the hug and skips the reach and mood
        // checks below.
        if (current != null && current.maidId().equals(maid.m_20148_())) {
            forceStopHugPose(player, maid);
            return;
        }
        if (!inRange(player, maid, INTERACTION_RANGE_SQR) || MaidChildEntity.shouldStayChild(maid)) {
            player.m_213846_(DialogueScriptManager.componentForPlayer(player, "message.maidmarriage.hug.unavailable",
                    maid.m_5446_()));
            return;
        }
        // A story-triggered hug bypasses the mood boundary check; otherwise a rejection ends the
        // request here.
        if (!storyTriggered && MaidMoodBoundaryManager.tryRejectIntimateAction(player, maid,
                MaidMoodBoundaryManager.ActionType.HUG)) {
            return;
        }
        // Hugging a new maid first releases the previous one, but only when she is found in the
        // player's level.
        if (current != null && player.m_284548_().m_8791_(current.maidId()) instanceof EntityMaid previous) {
            forceStopHugPose(player, previous);
        }
        // The pose is stored before MaidActionState.start because start calls syncToClients, which
        // reads HUG_POSES; in the reverse order, clients would get the action without the pose.
        HUG_POSES.put(player.m_20148_(), new HugPose(maid.m_20148_(), maid.m_9236_().m_46467_()));
        MaidActionState.start(maid, MaidActionState.Action.HUG);
        player.m_213846_(DialogueScriptManager.componentForPlayer(player, "message.maidmarriage.hug.start",
                maid.m_5446_()));
    }

    public static void forceStopHugPose(ServerPlayer player, EntityMaid maid) {
        HugPose current = HUG_POSES.get(player.m_20148_());
        // Removing with the value read just before fails if the entry was replaced in the
        // meantime, so a newer hug is not undone and no stop message goes out.
        if (current != null && current.maidId().equals(maid.m_20148_())
                && HUG_POSES.remove(player.m_20148_(), current)) {
            // This runs after the removal, so the sync that stop triggers no longer includes this
            // pose.
            MaidActionState.stop(maid, MaidActionState.Action.HUG);
            player.m_213846_(DialogueScriptManager.componentForPlayer(player, "message.maidmarriage.hug.stop",
                    maid.m_5446_()));
        }
    }

    /** Tells every client who hugs, who rests on a lap, and what each maid is doing. */
    static void syncToClients() {
        // Nothing is sent when no server is running.
        if (ServerLifecycleHooks.getCurrentServer() != null) {
            Map<UUID, Long> hugStarts = new HashMap<>();
            HUG_POSES.forEach((playerId, pose) -> hugStarts.put(playerId, pose.start()));
            ModNetworking.sendIntimacyState(new IntimacyStatePayload(Map.copyOf(hugStarts),
                    LapPillowManager.restingPlayers(), MaidActionState.snapshot()));
        }
    }

    /** Client: the players the server says are hugging, and when each began; a new pose eases in. */
    public static void applyClientHugPoses(Map<UUID, Long> hugStarts) {
        // The whole map is replaced with an immutable copy, so readers see either the old set or
        // the new one.
        clientHugStarts = Map.copyOf(hugStarts);
    }

    public static boolean isClientPlayerHugPoseVisible(Player player) {
        return player != null && clientHugStarts.containsKey(player.m_20148_());
    }

    public static float clientHugPoseProgress(Player player) {
        Long start = player == null ? null : clientHugStarts.get(player.m_20148_());
        // Example: a pose that began at tick 100 gives 0.5 at client tick 105 and 1 from tick 110
        // on; a client clock behind the start clamps to 0.
        return start == null ? 0.0F : Math.max(0.0F, Math.min(1.0F, (clientGameTime() - start) / HUG_EASE_TICKS));
    }

    private static long clientGameTime() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft == null || minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();
    }

    /** The player's own living maid with that id in the player's level, or null after telling the player. */
    @Nullable
    static EntityMaid findOwnedMaid(ServerPlayer player, UUID maidId) {
        // Any failed check, from a null id to a non-maid entity to the maid conditions, ends in
        // the same not-owner message.
        if (maidId != null && player.m_284548_().m_8791_(maidId) instanceof EntityMaid maid
                && maid.m_6084_() && maid.m_21830_(player)) {
            return maid;
        }
        player.m_213846_(DialogueScriptManager.componentForPlayer(player, "message.maidmarriage.interaction.not_owner"));
        return null;
    }

    /** Within reach, or false after telling the player she is too far away. */
    static boolean inRange(ServerPlayer player, EntityMaid maid, double rangeSqr) {
        if (maid.m_9236_() == player.m_9236_() && maid.m_20280_(player) <= rangeSqr) {
            return true;
        }
        player.m_213846_(DialogueScriptManager.componentForPlayer(player, "message.maidmarriage.interaction.too_far",
                maid.m_5446_()));
        return false;
    }

    /** A joining client learns the current poses and actions. */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        syncToClients();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // These static maps outlive a single server, so they are emptied here so that nothing
        // carries into a later server in the same process.
        INTERACTIONS.clear();
        HUG_POSES.clear();
        MaidActionState.clear();
        LapPillowManager.clear();
    }

    private record HugPose(UUID maidId, long start) {
    }
}
