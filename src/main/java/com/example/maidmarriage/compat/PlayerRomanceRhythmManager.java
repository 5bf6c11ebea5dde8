/*
 * Runs a timed rhythm match between two married players and turns its result into a pregnancy and,
 * later, a birth. tryStartMatch checks the pair and registers a PlayerMatch in two shared maps:
 * one keyed by match id, and one from each player to that id. Scores arrive through submitScore,
 * logout or the tick timeout, and once both are set settleMatch removes the match and picks the
 * outcome. Pregnancies are stored in PlayerFamilySavedData and checked by tickPregnancy every 20
 * ticks and at login, which warns the parents and spawns the children. Messages for offline
 * players are queued and delivered at their next login.
 */
package com.example.maidmarriage.compat;

import com.example.maidmarriage.advancement.ModAdvancements;
import com.example.maidmarriage.api.event.FamilyChangedEvent;
import com.example.maidmarriage.api.internal.HeartPactApiProvider;
import com.example.maidmarriage.config.DialogueScriptManager;
import com.example.maidmarriage.config.ModConfigs;
import com.example.maidmarriage.data.PlayerFamilySavedData;
import com.example.maidmarriage.entity.MaidChildEntity;
import com.example.maidmarriage.init.ModEffects;
import com.example.maidmarriage.init.ModEntities;
import com.example.maidmarriage.network.ModNetworking;
import com.example.maidmarriage.network.payload.StartPlayerRomanceRhythmPayload;
import com.example.maidmarriage.rhythm.RomanceRhythmSync;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.init.InitItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Listens on the Forge event bus. All match state is static and is shared by the event handlers
 * and the public entry points.
 */
@Mod.EventBusSubscriber(modid = "maidmarriage", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerRomanceRhythmManager {
    /**
     * A match expires this many ticks after it starts. At 1200, a match started at game time 5000
     * times out at 6200.
     */
    private static final long MATCH_TIMEOUT_TICKS = 1200L;
    /**
     * Positive scores are only accepted once this many ticks have passed since the match started.
     */
    private static final long MIN_SCORE_SUBMIT_TICKS = 160L;
    /**
     * Upper bound compared against actor.m_20280_(target) when a match is requested.
     */
    private static final double MAX_START_DISTANCE_SQR = 64.0D;
    /**
     * The higher of the two scores is multiplied by this to give the conception chance. A best
     * score of 1.0 gives 0.6.
     */
    private static final double MAX_CONCEPTION_CHANCE = 0.6D;
    private static final double TWINS_CHANCE = 0.02D;
    /**
     * Scores that differ by no more than this count as a tie. For example, 0.5 and 0.5008 tie, but
     * 0.5 and 0.502 do not.
     */
    private static final float TIE_EPSILON = 0.001F;
    private static final long DAY_TICKS = 24000L;

    /**
     * Matches that are not yet settled, keyed by match id. An entry is removed only through
     * removeMatch or at server stop.
     */
    private static final Map<UUID, PlayerMatch> MATCHES = new ConcurrentHashMap<>();
    /**
     * Maps each participant to the id of their open match. Both players of a match point at the
     * same id, so a player can be in at most one match.
     */
    private static final Map<UUID, UUID> PLAYER_MATCHES = new ConcurrentHashMap<>();

    private PlayerRomanceRhythmManager() {
    }

    /**
     * Returns false only when either player is null. Any other call returns true, including a
     * rejected request that only sends a message, so the caller treats the interaction as handled.
     */
    public static boolean tryStartMatch(ServerPlayer actor, ServerPlayer target) {
        if (actor == null || target == null) {
            return false;
        }
        if (!PlayerMarriageManager.isMarriedTogether(actor, target)) {
            actor.m_213846_(message(actor, "message.maidmarriage.player_rhythm.not_married", target.m_5446_()));
            return true;
        }
        if (actor.m_9236_() != target.m_9236_() || actor.m_20280_(target) > MAX_START_DISTANCE_SQR) {
            actor.m_213846_(message(actor, "message.maidmarriage.player_rhythm.too_far", target.m_5446_()));
            return true;
        }
        if (actor.m_9236_().m_46461_()) {
            actor.m_213846_(message(actor, "message.maidmarriage.player_rhythm.not_night"));
            return true;
        }
        // A pair is busy if either player is already in a match here or has a session in
        // RomanceRhythmSync.
        if (PLAYER_MATCHES.containsKey(actor.m_20148_())
                || PLAYER_MATCHES.containsKey(target.m_20148_())
                || RomanceRhythmSync.peek(actor.m_20148_()) != null
                || RomanceRhythmSync.peek(target.m_20148_()) != null) {
            actor.m_213846_(message(actor, "message.maidmarriage.player_rhythm.busy"));
            return true;
        }
        PlayerFamilySavedData family = PlayerFamilySavedData.get(actor.m_284548_());
        if (family.getPregnancy(actor.m_20148_()).isPresent() || family.getPregnancy(target.m_20148_()).isPresent()) {
            actor.m_213846_(message(actor, "message.maidmarriage.player_rhythm.pregnancy_active"));
            return true;
        }

        UUID matchId = UUID.randomUUID();
        // The SAFETY effect is captured now, so if either player had it at the start the result is
        // safe, even if it wears off before settlement.
        PlayerMatch match = new PlayerMatch(matchId, actor.m_20148_(), target.m_20148_(),
                actor.m_21023_(ModEffects.SAFETY.get()) || target.m_21023_(ModEffects.SAFETY.get()),
                actor.m_9236_().m_46467_(), actor.m_9236_().m_46467_() + MATCH_TIMEOUT_TICKS);
        // Registered under the match id and under both player UUIDs, so removeMatch must clear all
        // three entries.
        MATCHES.put(matchId, match);
        PLAYER_MATCHES.put(actor.m_20148_(), matchId);
        PLAYER_MATCHES.put(target.m_20148_(), matchId);

        // Each client is sent the shared match id plus its partner's UUID and name.
        ModNetworking.sendStartPlayer(actor, new StartPlayerRomanceRhythmPayload(matchId, target.m_20148_(), target.m_36316_().getName()));
        ModNetworking.sendStartPlayer(target, new StartPlayerRomanceRhythmPayload(matchId, actor.m_20148_(), actor.m_36316_().getName()));
        actor.m_213846_(message(actor, "message.maidmarriage.player_rhythm.started", target.m_5446_()));
        target.m_213846_(message(target, "message.maidmarriage.player_rhythm.started", actor.m_5446_()));
        return true;
    }

    /**
     * Only main-hand interactions between two ServerPlayers are considered, and only when the
     * actor passes the m_6047_ check and the main-hand stack passes the m_41619_ check. The event
     * is cancelled whenever tryStartMatch returns true, which also happens on a rejection.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getHand() == InteractionHand.MAIN_HAND && event.getEntity() instanceof ServerPlayer actor
                && actor.m_6047_() && actor.m_21120_(InteractionHand.MAIN_HAND).m_41619_()
                && event.getTarget() instanceof ServerPlayer target && tryStartMatch(actor, target)) {
            event.setCanceled(true);
        }
    }

    /**
     * A submission is ignored unless the match is open, the sender takes part in it, and the
     * sender has not yet scored. That makes each player's first accepted score final.
     */
    public static void submitScore(ServerPlayer player, UUID matchId, float rawScore) {
        if (player == null || matchId == null) {
            return;
        }
        PlayerMatch match = MATCHES.get(matchId);
        if (match == null || !match.hasParticipant(player.m_20148_()) || match.hasScore(player.m_20148_())) {
            return;
        }
        // Positive scores submitted before the minimum play time are ignored.
        if (rawScore > 0.0F && player.m_9236_().m_46467_() < match.startGameTime() + MIN_SCORE_SUBMIT_TICKS) {
            return;
        }
        float score = clampScore(rawScore);
        match.setScore(player.m_20148_(), score);
        // The second accepted score settles the match right away, without waiting for the timeout.
        if (match.isComplete()) {
            settleMatch(player.f_8924_, match);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        long now = server.m_129783_().m_46467_();
        // Iterates over a copy because handleTimeout removes matches from MATCHES during the loop.
        for (PlayerMatch match : new ArrayList<>(MATCHES.values())) {
            if (now >= match.expireGameTime()) {
                handleTimeout(server, match);
            }
        }
        // Pregnancy checks run only on ticks where the game time is a multiple of 20, so a birth
        // can happen up to 19 ticks after it is due.
        if (now % 20L != 0L) {
            return;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            tickPregnancy(player, now);
        }
    }

    /**
     * Delivers the notifications queued for this player while they were offline, then runs a
     * pregnancy check at once instead of waiting for the next 20-tick boundary.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        PlayerFamilySavedData family = PlayerFamilySavedData.get(player.m_284548_());
        for (PlayerFamilySavedData.PendingNotification notification : family.drainNotifications(player.m_20148_())) {
            player.m_213846_(message(player, notification.messageKey(), notification.arguments().toArray()));
        }
        tickPregnancy(player, player.f_8924_.m_129783_().m_46467_());
    }

    /**
     * A player who leaves mid-match forfeits with a score of 0. If the partner has already scored,
     * the match settles immediately. Otherwise it waits for the partner or the timeout.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        UUID matchId = PLAYER_MATCHES.get(player.m_20148_());
        PlayerMatch match = matchId == null ? null : MATCHES.get(matchId);
        if (match == null || match.hasScore(player.m_20148_())) {
            return;
        }
        match.setScore(player.m_20148_(), 0.0F);
        if (match.isComplete()) {
            settleMatch(player.f_8924_, match);
        }
    }

    /**
     * Open matches are held only in memory and are dropped on server stop. Pregnancies are
     * unaffected because they live in saved data.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MATCHES.clear();
        PLAYER_MATCHES.clear();
    }

    /**
     * True while the player is linked to a match that has not yet settled or been cancelled.
     */
    public static boolean isPlayerMatchActive(UUID playerUuid) {
        return playerUuid != null && PLAYER_MATCHES.containsKey(playerUuid);
    }

    /**
     * If nobody scored before the deadline, the match is cancelled. If one player scored, the
     * missing score becomes 0, so that player's partner ends up with the lower score.
     */
    private static void handleTimeout(MinecraftServer server, PlayerMatch match) {
        if (!match.hasAnyScore()) {
            cancelMatch(server, match, "message.maidmarriage.player_rhythm.cancelled");
            return;
        }
        match.fillMissingScores(0.0F);
        settleMatch(server, match);
    }

    /**
     * Removing the match first means no later submission or timeout can find it, so each match is
     * settled at most once. If both players are offline, the result is dropped silently.
     */
    private static void settleMatch(MinecraftServer server, PlayerMatch match) {
        removeMatch(match);
        ServerPlayer first = server.m_6846_().m_11259_(match.firstPlayer());
        ServerPlayer second = server.m_6846_().m_11259_(match.secondPlayer());
        if (first == null && second == null) {
            return;
        }

        float firstScore = match.firstScore();
        float secondScore = match.secondScore();
        if (Math.abs(firstScore - secondScore) <= TIE_EPSILON) {
            notifyBoth(server, match, "message.maidmarriage.player_rhythm.tie");
            return;
        }

        // The player with the lower score becomes the gestational parent.
        UUID gestationalUuid = firstScore < secondScore ? match.firstPlayer() : match.secondPlayer();
        // With scores 0.3 and 0.7, the first player becomes the gestational parent and the second
        // the other parent.
        UUID otherUuid = gestationalUuid.equals(match.firstPlayer()) ? match.secondPlayer() : match.firstPlayer();
        ServerPlayer gestationalPlayer = server.m_6846_().m_11259_(gestationalUuid);
        ServerPlayer otherPlayer = server.m_6846_().m_11259_(otherUuid);
        // Safety is checked twice: the snapshot taken at match start, and the current effect on
        // whichever players are online now.
        if (match.safetyActive()
                || (gestationalPlayer != null && gestationalPlayer.m_21023_(ModEffects.SAFETY.get()))
                || (otherPlayer != null && otherPlayer.m_21023_(ModEffects.SAFETY.get()))) {
            notifyBoth(server, match, "message.maidmarriage.player_rhythm.safe");
            return;
        }

        // Only the higher score counts. With scores 0.3 and 0.7 the chance is 0.7 × 0.6 = 0.42. A
        // chance of 0, for example when both scored 0, always means no conception.
        double chance = Math.max(firstScore, secondScore) * MAX_CONCEPTION_CHANCE;
        // Randomness and family data come from the gestational player's level, then the partner's
        // level, then the level from m_129783_ when both are offline.
        ServerLevel randomLevel = gestationalPlayer != null ? gestationalPlayer.m_284548_()
                : otherPlayer != null ? otherPlayer.m_284548_()
                : server.m_129783_();
        if (chance <= 0.0D || randomLevel.f_46441_.m_188500_() >= chance) {
            notifyBoth(server, match, "message.maidmarriage.player_rhythm.no_conception");
            return;
        }

        PlayerFamilySavedData family = PlayerFamilySavedData.get(randomLevel);
        // Twins are rolled only after conception succeeds, with a 2% chance.
        boolean twins = randomLevel.f_46441_.m_188500_() < TWINS_CHANCE;
        // conceive returns false when it refuses, and both players then get the pregnancy_active
        // message instead of a conception message.
        if (!family.conceive(gestationalUuid, otherUuid, server.m_129783_().m_46467_(), twins)) {
            notifyBoth(server, match, "message.maidmarriage.player_rhythm.pregnancy_active");
            return;
        }

        // Each parent gets their own message naming the other, sent immediately or queued if they
        // are offline.
        notifyPlayerOrQueue(server, gestationalUuid, "message.maidmarriage.player_pregnancy.conceived_self",
                server.m_129783_().m_46467_(), playerName(server, otherUuid));
        notifyPlayerOrQueue(server, otherUuid, "message.maidmarriage.player_pregnancy.conceived_partner",
                server.m_129783_().m_46467_(), playerName(server, gestationalUuid));
        // The particle and sound effects play only if the gestational player is online at
        // settlement.
        if (gestationalPlayer != null) {
            randomLevel.m_8767_(ParticleTypes.f_123750_, gestationalPlayer.m_20185_(), gestationalPlayer.m_20227_(0.8D), gestationalPlayer.m_20189_(), 12, 0.35D, 0.3D, 0.35D, 0.02D);
            randomLevel.m_5594_(null, gestationalPlayer.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.75F, 1.2F);
        }
    }

    /**
     * Looks up a pregnancy keyed by this player's UUID, so only the gestational parent triggers a
     * birth, and only while they are online.
     */
    private static void tickPregnancy(ServerPlayer gestationalPlayer, long now) {
        PlayerFamilySavedData family = PlayerFamilySavedData.get(gestationalPlayer.m_284548_());
        PlayerFamilySavedData.Pregnancy pregnancy = family.getPregnancy(gestationalPlayer.m_20148_()).orElse(null);
        if (pregnancy == null) {
            return;
        }
        // The due time is at least one day after conception, even if the config gives 0 or less.
        // With 3 birth days and conception at game time 10000, the birth is due at 82000 and the
        // warning fires at 58000.
        long dueTime = pregnancy.conceptionGameTime() + Math.max(1L, ModConfigs.pregnancyBirthDays()) * DAY_TICKS;
        // birthWarningSent ensures the warning is sent only once, even though this check runs
        // every 20 ticks.
        if (!pregnancy.birthWarningSent() && now >= dueTime - DAY_TICKS) {
            family.markBirthWarningSent(gestationalPlayer.m_20148_());
            notifyPlayerOrQueue(gestationalPlayer.f_8924_, pregnancy.gestationalParent(),
                    "message.maidmarriage.player_pregnancy.birth_soon_self", now,
                            playerName(gestationalPlayer.f_8924_, pregnancy.otherParent()));
            notifyPlayerOrQueue(gestationalPlayer.f_8924_, pregnancy.otherParent(),
                    "message.maidmarriage.player_pregnancy.birth_soon_partner", now,
                            playerName(gestationalPlayer.f_8924_, pregnancy.gestationalParent()));
        }
        if (now < dueTime) {
            return;
        }
        // The pregnancy is marked pending before the spawn is attempted. If spawning fails,
        // completeBirth is skipped and the pregnancy stays, so the birth is retried on a later
        // check.
        family.markBirthPending(gestationalPlayer.m_20148_());
        if (spawnChildren(gestationalPlayer, pregnancy)) {
            family.completeBirth(gestationalPlayer.m_20148_());
            notifyPlayerOrQueue(gestationalPlayer.f_8924_, pregnancy.gestationalParent(),
                    "message.maidmarriage.player_pregnancy.birth_success_self", now,
                            playerName(gestationalPlayer.f_8924_, pregnancy.otherParent()));
            notifyPlayerOrQueue(gestationalPlayer.f_8924_, pregnancy.otherParent(),
                    "message.maidmarriage.player_pregnancy.birth_success_partner", now,
                            playerName(gestationalPlayer.f_8924_, pregnancy.gestationalParent()));
        }
    }

    /**
     * Returns true only if every child of the birth spawned. On a partial failure, the children
     * already added are discarded with m_146870_ and false is returned.
     */
    private static boolean spawnChildren(ServerPlayer gestationalPlayer, PlayerFamilySavedData.Pregnancy pregnancy) {
        ServerLevel level = gestationalPlayer.m_284548_();
        int childCount = pregnancy.twins() ? 2 : 1;
        EntityMaid caregiver = findCaregiver(level, gestationalPlayer, pregnancy.otherParent());
        List<MaidChildEntity> spawnedChildren = new ArrayList<>();
        for (int index = 0; index < childCount; index++) {
            MaidChildEntity child = ModEntities.MAID_CHILD.get().m_20615_(level);
            if (child == null) {
                break;
            }
            // Twins are placed 0.35 to either side of the gestational player along x. A single
            // child is placed exactly at the player's x.
            double sideOffset = childCount == 1 ? 0.0D : (index == 0 ? -0.35D : 0.35D);
            child.m_7678_(gestationalPlayer.m_20185_() + sideOffset, gestationalPlayer.m_20186_(), gestationalPlayer.m_20189_(),
                    gestationalPlayer.m_146908_(), 0.0F);
            child.m_21828_(gestationalPlayer);
            // The gestational parent is passed both as a parent and in the third position. The
            // caregiver's UUID, or null when there is none, goes in the fourth.
            child.setPlayerParents(pregnancy.gestationalParent(), pregnancy.otherParent(), pregnancy.gestationalParent(), caregiver == null ? null : caregiver.m_20148_());
            child.applyBornMaidTraits();
            child.prepareNewbornInfant(level.m_46467_());
            if (caregiver != null) {
                child.inheritModelFromMother(caregiver);
            }
            // The item, home position and client sync are applied only after the child has been
            // added to the level, so a failed add leaves nothing else to undo.
            if (!level.m_7967_(child)) {
                break;
            }
            giveNewbornSoulSpell(child);
            child.getSchedulePos().setHomeModeEnable(child, child.m_20183_());
            child.setHomeModeEnable(true);
            child.syncChildStateToClient();
            spawnedChildren.add(child);
        }
        // Either every child of the birth spawns or none remain.
        if (spawnedChildren.size() != childCount) {
            for (MaidChildEntity child : spawnedChildren) {
                child.m_146870_();
            }
            return false;
        }
        // Announced once every sibling exists, so that all of them are seen in the one family.
        spawnedChildren.forEach(child ->
                HeartPactApiProvider.publishFamilyChange(child.m_20148_(), FamilyChangedEvent.Change.ADDED));
        int spawned = spawnedChildren.size();
        if (spawned > 0) {
            level.m_8767_(ParticleTypes.f_123750_, gestationalPlayer.m_20185_(), gestationalPlayer.m_20186_() + 0.8D,
                    gestationalPlayer.m_20189_(), 16 + spawned * 4, 0.45D, 0.3D, 0.45D, 0.02D);
            level.m_5594_(null, gestationalPlayer.m_20183_(), SoundEvents.f_11752_, SoundSource.NEUTRAL, 0.7F, 1.1F);
            ModAdvancements.grantChildbirth(gestationalPlayer);
            ServerPlayer other = gestationalPlayer.f_8924_.m_6846_().m_11259_(pregnancy.otherParent());
            if (other != null) {
                ModAdvancements.grantChildbirth(other);
            }
        }
        return spawned == childCount;
    }

    /**
     * Returns the nearest living adult maid owned by either parent, measured with m_20280_ from
     * the gestational player, or null if none qualifies. The whole level is scanned on each call.
     */
    @Nullable
    private static EntityMaid findCaregiver(ServerLevel level, ServerPlayer gestationalPlayer, UUID otherParent) {
        EntityMaid best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : level.m_8583_()) {
            // Maids that fail m_6084_, or that shouldStayChild reports as children, are skipped.
            if (!(entity instanceof EntityMaid maid) || !maid.m_6084_() || MaidChildEntity.shouldStayChild(maid)) {
                continue;
            }
            UUID owner = maid.m_21805_();
            if (owner == null || (!owner.equals(gestationalPlayer.m_20148_()) && !owner.equals(otherParent))) {
                continue;
            }
            double distance = maid.m_20280_(gestationalPlayer);
            if (distance < bestDistance) {
                best = maid;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Puts one SMART_SLAB_EMPTY stack into the child's inventory. Whatever does not fit, or the
     * whole stack when there is no inventory, is dropped as an item 0.5 above the child.
     */
    private static void giveNewbornSoulSpell(MaidChildEntity child) {
        ItemStack soulSpell = new ItemStack(InitItems.SMART_SLAB_EMPTY.get());
        IItemHandler inventory = child.getAvailableInv(false);
        ItemStack remaining = inventory == null ? soulSpell : ItemHandlerHelper.insertItemStacked(inventory, soulSpell, false);
        if (!remaining.m_41619_()) {
            child.m_9236_().m_7967_(new ItemEntity(child.m_9236_(), child.m_20185_(), child.m_20186_() + 0.5D, child.m_20189_(), remaining));
        }
    }

    private static void cancelMatch(MinecraftServer server, PlayerMatch match, String messageKey) {
        removeMatch(match);
        notifyBoth(server, match, messageKey);
    }

    /**
     * These are conditional removes: an entry is removed only while it still maps to this match,
     * so entries that now point at a different match stay.
     */
    private static void removeMatch(PlayerMatch match) {
        MATCHES.remove(match.matchId(), match);
        PLAYER_MATCHES.remove(match.firstPlayer(), match.matchId());
        PLAYER_MATCHES.remove(match.secondPlayer(), match.matchId());
    }

    /**
     * Both participants get the same key with no arguments, with the same send-or-queue rule as
     * any other notification.
     */
    private static void notifyBoth(MinecraftServer server, PlayerMatch match, String messageKey) {
        long now = server.m_129783_().m_46467_();
        notifyPlayerOrQueue(server, match.firstPlayer(), messageKey, now);
        notifyPlayerOrQueue(server, match.secondPlayer(), messageKey, now);
    }

    /**
     * An online recipient receives the message now. Otherwise it is stored in the family data of
     * the level from m_129783_ with the time and arguments, to be replayed by onPlayerLoggedIn.
     */
    private static void notifyPlayerOrQueue(MinecraftServer server, UUID recipient, String key, long now, String... args) {
        ServerPlayer player = server.m_6846_().m_11259_(recipient);
        if (player != null) {
            player.m_213846_(message(player, key, (Object[]) args));
            return;
        }
        PlayerFamilySavedData.get(server.m_129783_()).enqueueNotification(recipient, key, now, args);
    }

    /**
     * Falls back from the online player's name to the cached profile from m_129927_, and then to
     * the raw UUID string.
     */
    private static String playerName(MinecraftServer server, UUID playerUuid) {
        ServerPlayer online = server.m_6846_().m_11259_(playerUuid);
        if (online != null) {
            return online.m_36316_().getName();
        }
        return server.m_129927_().m_11002_(playerUuid)
                .map(profile -> profile.getName())
                .orElse(playerUuid.toString());
    }

    /**
     * Each message is built per recipient, so the same key can resolve differently for different
     * players.
     */
    private static Component message(ServerPlayer player, String key, Object... args) {
        return DialogueScriptManager.componentForPlayer(player, key, args);
    }

    /**
     * NaN and infinite scores become 0, and the rest is held to [0, 1]. For example, -0.2 becomes
     * 0, 1.7 becomes 1, and 0.42 stays 0.42.
     */
    private static float clampScore(float score) {
        if (!Float.isFinite(score)) {
            return 0.0F;
        }
        return Math.max(0.0F, Math.min(1.0F, score));
    }

    /**
     * Mutable state of one match. The identity, safety flag and times are fixed at creation, and
     * only the two scores change afterwards.
     */
    private static final class PlayerMatch {
        private final UUID matchId;
        private final UUID firstPlayer;
        private final UUID secondPlayer;
        private final boolean safetyActive;
        private final long startGameTime;
        private final long expireGameTime;
        /**
         * A null score means the player has not scored yet. It is set once by setScore or
         * fillMissingScores and is never cleared.
         */
        private Float firstScore;
        private Float secondScore;

        private PlayerMatch(UUID matchId, UUID firstPlayer, UUID secondPlayer, boolean safetyActive,
                            long startGameTime, long expireGameTime) {
            this.matchId = matchId;
            this.firstPlayer = firstPlayer;
            this.secondPlayer = secondPlayer;
            this.safetyActive = safetyActive;
            this.startGameTime = startGameTime;
            this.expireGameTime = expireGameTime;
        }

        private boolean hasParticipant(UUID player) {
            return firstPlayer.equals(player) || secondPlayer.equals(player);
        }

        /**
         * Returns false for a UUID that is not one of the two participants.
         */
        private boolean hasScore(UUID player) {
            return firstPlayer.equals(player) ? firstScore != null : secondPlayer.equals(player) && secondScore != null;
        }

        /**
         * A UUID that is not a participant is ignored silently.
         */
        private void setScore(UUID player, float score) {
            if (firstPlayer.equals(player)) {
                firstScore = score;
            } else if (secondPlayer.equals(player)) {
                secondScore = score;
            }
        }

        private void fillMissingScores(float score) {
            if (firstScore == null) {
                firstScore = score;
            }
            if (secondScore == null) {
                secondScore = score;
            }
        }

        private boolean isComplete() {
            return firstScore != null && secondScore != null;
        }

        private boolean hasAnyScore() {
            return firstScore != null || secondScore != null;
        }

        /**
         * A missing score reads as 0, which settleMatch relies on only after isComplete or
         * fillMissingScores has set both scores.
         */
        private float firstScore() {
            return firstScore == null ? 0.0F : firstScore;
        }

        private float secondScore() {
            return secondScore == null ? 0.0F : secondScore;
        }

        private UUID matchId() {
            return matchId;
        }

        private UUID firstPlayer() {
            return firstPlayer;
        }

        private UUID secondPlayer() {
            return secondPlayer;
        }

        private long expireGameTime() {
            return expireGameTime;
        }

        private boolean safetyActive() {
            return safetyActive;
        }

        private long startGameTime() {
            return startGameTime;
        }
    }
}
