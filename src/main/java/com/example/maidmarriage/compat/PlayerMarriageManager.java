/*
 * Runs a two-step ring vow between two players that ends in a recorded marriage. A player using a
 * proposal ring on another stamps a stage-one vow on that ring. When the other player answers with
 * their own ring, both rings move to stage two and the original proposer gets a timed yes/no chat
 * prompt, kept in the shared PENDING map. A "yes" rechecks presence, distance, both rings and the
 * family rules, then records the marriage in PlayerFamilySavedData and marks both rings married.
 * Event handlers expire, drop and clear prompts, and parent UUIDs kept in each player's persisted
 * NBT are copied into the saved family data on login and before validation.
 */
package com.example.maidmarriage.compat;

import com.example.maidmarriage.config.DialogueScriptManager;
import com.example.maidmarriage.data.PlayerFamilySavedData;
import com.example.maidmarriage.init.ModItems;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Static handlers are registered on the Forge event bus by this annotation; the class is never
 * instantiated and shares state only through PENDING.
 */
@Mod.EventBusSubscriber(modid = "maidmarriage", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerMarriageManager {

    /**
     * Flag on the ring's NBT marking it as carrying a player vow; while set, the ring cannot start
     * a new vow.
     */
    public static final String TAG_PLAYER_VOW = "maidmarriage_player_vow";

    /**
     * Vow id shared by both rings of one vow, so each ring can find its counterpart in the other
     * player's inventory.
     */
    private static final String TAG_VOW_ID = "maidmarriage_player_vow_id";
    /**
     * First is the player who proposed first and second the one who answered; both rings store the
     * pair in this same order.
     */
    private static final String TAG_VOW_FIRST = "maidmarriage_player_vow_first";
    private static final String TAG_VOW_SECOND = "maidmarriage_player_vow_second";
    private static final String TAG_VOW_STAGE = "maidmarriage_player_vow_stage";

    /**
     * Stages only move upward: one vow given, both vows exchanged, married. Lookups ask for at
     * least a stage, so a married ring still matches a STAGE_SECOND search.
     */
    private static final int STAGE_FIRST = 1;
    private static final int STAGE_SECOND = 2;
    private static final int STAGE_MARRIED = 3;
    /**
     * 1200 game ticks: a prompt created at game time 5000 expires once a player tick sees game
     * time 6200 or later.
     */
    private static final long CONFIRM_TIMEOUT_TICKS = 20 * 60;
    /**
     * Squared so it compares directly with distanceToSqr: players 11 blocks apart give 121 and
     * pass, 13 blocks apart give 169 and fail.
     */
    private static final double MAX_CONFIRM_DISTANCE_SQR = 12 * 12;
    // Pending confirmations, keyed by the player who has to answer yes/no.
    private static final Map<UUID, PendingMarriage> PENDING = new ConcurrentHashMap<>();

    private PlayerMarriageManager() {
    }

    /**
     * Returns false only when a player is missing or the item is not a proposal ring, so other
     * handlers can run; every ring use returns true, even when rejected with a message, so the
     * caller cancels the interaction.
     */
    public static boolean tryHandleRingInteraction(ServerPlayer actor, ServerPlayer target, ItemStack ring) {
        if (actor == null || target == null || ring.isEmpty() || !ring.is(ModItems.PROPOSAL_RING.get())) {
            return false;
        }
        if (actor.getUUID().equals(target.getUUID())) {
            actor.sendSystemMessage(message(actor, "message.maidmarriage.player_marriage.self"));
            return true;
        }
        if (actor.distanceToSqr(target) > MAX_CONFIRM_DISTANCE_SQR) {
            actor.sendSystemMessage(message(actor, "message.maidmarriage.player_marriage.too_far"));
            return true;
        }

        PlayerFamilySavedData family = PlayerFamilySavedData.get(actor.serverLevel());
        if (family.isMarried(actor.getUUID(), target.getUUID())) {
            actor.sendSystemMessage(message(actor, "message.maidmarriage.player_marriage.already_together", target.getDisplayName()));
            return true;
        }

        // getOrCreateTag attaches an empty tag to a fresh ring, so the reads below fall back to
        // false and 0.
        CompoundTag tag = ring.getOrCreateTag();
        // A ring already carrying a vow cannot start another. For the same pair at stage two or
        // later it only reopens the prompt, as needed after a prompt expired or a confirmation
        // failed.
        if (tag.getBoolean(TAG_PLAYER_VOW)) {
            if (matchesPair(tag, actor.getUUID(), target.getUUID()) && tag.getInt(TAG_VOW_STAGE) >= STAGE_SECOND) {
                recreatePendingFromCompletedVows(actor, target, ring);
            } else {
                actor.sendSystemMessage(message(actor, "message.maidmarriage.player_marriage.ring_bound"));
            }
            return true;
        }

        // Looks in the target's inventory for a stage-one ring the target made toward the actor;
        // the order is checked, so the actor's own earlier ring does not count.
        ItemStack firstRing = findFirstVowRing(target, target.getUUID(), actor.getUUID());
        if (firstRing.isEmpty()) {
            // No such ring means this is the first vow, with a fresh vow id. Example: A uses a
            // ring on B, so A's ring gets stage 1, first A, second B.
            writeVow(ring, UUID.randomUUID(), actor.getUUID(), target.getUUID(), STAGE_FIRST);
            actor.sendSystemMessage(message(actor, "message.maidmarriage.player_marriage.first_vow", target.getDisplayName()));
            target.sendSystemMessage(message(target, "message.maidmarriage.player_marriage.first_vow_received", actor.getDisplayName()));
            return true;
        }

        // Example continued: B uses a ring on A, so B's ring copies A's vow id with first A,
        // second B at stage 2, A's ring is raised to stage 2, and A, the original proposer, must
        // confirm.
        CompoundTag firstTag = firstRing.getOrCreateTag();
        UUID vowId = firstTag.getUUID(TAG_VOW_ID);
        writeVow(ring, vowId, target.getUUID(), actor.getUUID(), STAGE_SECOND);
        firstTag.putInt(TAG_VOW_STAGE, STAGE_SECOND);
        createPending(target, actor, vowId);
        actor.sendSystemMessage(message(actor, "message.maidmarriage.player_marriage.second_vow", target.getDisplayName()));
        target.sendSystemMessage(message(target, "message.maidmarriage.player_marriage.confirm_prompt", actor.getDisplayName()));
        return true;
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // EntityInteract fires per hand; the event's stack is the item in that hand, and the event
        // is cancelled only when a ring was handled.
        if (event.getEntity() instanceof ServerPlayer actor && event.getTarget() instanceof ServerPlayer target
                && tryHandleRingInteraction(actor, target, event.getItemStack())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        PendingMarriage pending = player == null ? null : PENDING.get(player.getUUID());
        if (pending == null) {
            return;
        }

        // Trimmed and lower-cased, so " YES " counts; any other text stays normal chat and the
        // prompt stays open.
        String answer = event.getRawText().strip().toLowerCase(Locale.ROOT);
        if (!answer.equals("yes") && !answer.equals("no")) {
            return;
        }

        // Cancelling keeps the answer out of public chat. The two-argument remove drops the entry
        // only if it still holds this prompt, and it runs before acting, so a failed confirmation
        // leaves no prompt behind.
        event.setCanceled(true);
        PENDING.remove(player.getUUID(), pending);
        if (answer.equals("no")) {
            // Declining strips the vow data from each online player's matching ring, so both rings
            // can start a new vow.
            cancelVows(player, pending);
            player.sendSystemMessage(message(player, "message.maidmarriage.player_marriage.declined"));
            ServerPlayer partner = player.server.getPlayerList().getPlayer(pending.partnerUuid());
            if (partner != null) {
                partner.sendSystemMessage(message(partner, "message.maidmarriage.player_marriage.declined_partner", player.getDisplayName()));
            }
            return;
        }
        confirmMarriage(player, pending);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire on both sides and in two phases; this filter runs the check once per
        // tick on the server.
        if (event.phase != TickEvent.Phase.END || event.player.level().isClientSide() || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        PendingMarriage pending = PENDING.get(player.getUUID());
        // Expiry only removes the prompt and leaves both rings at stage two, so using a ring on
        // the partner again reopens it.
        if (pending != null && player.level().getGameTime() >= pending.expireGameTime()) {
            PENDING.remove(player.getUUID(), pending);
            player.sendSystemMessage(message(player, "message.maidmarriage.player_marriage.confirm_expired"));
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Copies parents stored on the player into the world's family data so blood-relative
            // checks can see them.
            syncPersistedPlayerLineage(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Drops the prompt this player had to answer and every prompt where this player is the
            // partner.
            PENDING.remove(player.getUUID());
            PENDING.entrySet().removeIf(entry -> entry.getValue().partnerUuid().equals(player.getUUID()));
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Prompts live only in memory and are not saved, so none survive a restart.
        PENDING.clear();
    }

    /**
     * Stores the parents in two places: the player's persisted NBT, which Forge carries across
     * death, and the world's family data.
     */
    public static void recordPlayerParents(ServerPlayer player, UUID firstParent, UUID secondParent) {
        if (player == null || firstParent == null || secondParent == null) {
            return;
        }
        // getCompound returns a detached empty tag when the key is missing, so the edited tag is
        // put back; without that a player with no persisted tag would lose the writes.
        CompoundTag persisted = player.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG);
        persisted.putUUID("maidmarriage_player_parent_a", firstParent);
        persisted.putUUID("maidmarriage_player_parent_b", secondParent);
        player.getPersistentData().put(Player.PERSISTED_NBT_TAG, persisted);
        PlayerFamilySavedData.get(player.serverLevel()).setParents(player.getUUID(), firstParent, secondParent);
    }

    public static void clearPlayerParents(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // Same put-back pattern as recordPlayerParents, here removing both parent keys before
        // clearing the saved data.
        CompoundTag persisted = player.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG);
        persisted.remove("maidmarriage_player_parent_a");
        persisted.remove("maidmarriage_player_parent_b");
        player.getPersistentData().put(Player.PERSISTED_NBT_TAG, persisted);
        PlayerFamilySavedData.get(player.serverLevel()).clearParents(player.getUUID());
    }

    public static boolean isMarriedTogether(ServerPlayer first, ServerPlayer second) {
        return first != null && second != null
                && PlayerFamilySavedData.get(first.serverLevel()).isMarried(first.getUUID(), second.getUUID());
    }

    public static boolean hasAnyPlayerSpouse(ServerPlayer player) {
        return player != null && PlayerFamilySavedData.get(player.serverLevel()).hasAnySpouse(player.getUUID());
    }

    /**
     * Runs after the prompt was removed, so each early return ends this attempt; the players
     * reopen it by using a stage-two ring again.
     */
    private static void confirmMarriage(ServerPlayer confirmer, PendingMarriage pending) {
        ServerPlayer partner = confirmer.server.getPlayerList().getPlayer(pending.partnerUuid());
        if (partner == null) {
            confirmer.sendSystemMessage(message(confirmer, "message.maidmarriage.player_marriage.partner_offline"));
            return;
        }
        // Players in different levels are rejected before distance is compared.
        if (confirmer.serverLevel() != partner.serverLevel() || confirmer.distanceToSqr(partner) > MAX_CONFIRM_DISTANCE_SQR) {
            confirmer.sendSystemMessage(message(confirmer, "message.maidmarriage.player_marriage.too_far"));
            return;
        }

        // Both rings must still be somewhere in the two inventories at stage two or later, matched
        // by vow id.
        ItemStack firstRing = findVowRing(confirmer, pending.vowId(), STAGE_SECOND);
        ItemStack secondRing = findVowRing(partner, pending.vowId(), STAGE_SECOND);
        if (firstRing.isEmpty() || secondRing.isEmpty()) {
            confirmer.sendSystemMessage(message(confirmer, "message.maidmarriage.player_marriage.rings_missing"));
            return;
        }

        PlayerFamilySavedData family = PlayerFamilySavedData.get(confirmer.serverLevel());
        ValidationResult validation = validatePair(confirmer, partner, family);
        if (validation != ValidationResult.OK) {
            // The failing check's message goes to both players, each seeing the other's name.
            confirmer.sendSystemMessage(message(confirmer, validation.messageKey, partner.getDisplayName()));
            partner.sendSystemMessage(message(partner, validation.messageKey, confirmer.getDisplayName()));
            return;
        }

        // Saved data records the marriage first, then both rings move to stage three.
        family.marry(confirmer.getUUID(), partner.getUUID());
        firstRing.getOrCreateTag().putInt(TAG_VOW_STAGE, STAGE_MARRIED);
        secondRing.getOrCreateTag().putInt(TAG_VOW_STAGE, STAGE_MARRIED);
        confirmer.sendSystemMessage(message(confirmer, "message.maidmarriage.player_marriage.success", partner.getDisplayName()));
        partner.sendSystemMessage(message(partner, "message.maidmarriage.player_marriage.success", confirmer.getDisplayName()));
    }

    /**
     * Lineage is synced first so the blood-relative check uses parents stored on the players.
     * Checks run in order self, blood relative, already married, monogamy, and the first hit
     * decides the result.
     */
    private static ValidationResult validatePair(ServerPlayer first, ServerPlayer second, PlayerFamilySavedData family) {
        syncPersistedPlayerLineage(first);
        syncPersistedPlayerLineage(second);
        if (first.getUUID().equals(second.getUUID())) {
            return ValidationResult.SELF;
        }
        if (family.areBloodRelatives(first.getUUID(), second.getUUID())) {
            return ValidationResult.BLOOD_RELATIVE;
        }
        if (family.isMarried(first.getUUID(), second.getUUID())) {
            return ValidationResult.ALREADY_MARRIED;
        }
        // Monogamy is checked from each side, so one player's harem mode does not lift the limit
        // for the other.
        if (isMonogamyBlocked(first, second.getUUID(), family) || isMonogamyBlocked(second, first.getUUID(), family)) {
            return ValidationResult.MONOGAMY;
        }
        return ValidationResult.OK;
    }

    private static void syncPersistedPlayerLineage(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG);
        if (!persisted.hasUUID("maidmarriage_player_parent_a") || !persisted.hasUUID("maidmarriage_player_parent_b")) {
            return;
        }
        PlayerFamilySavedData.get(player.serverLevel()).setParents(
                player.getUUID(),
                persisted.getUUID("maidmarriage_player_parent_a"),
                persisted.getUUID("maidmarriage_player_parent_b")
        );
    }

    /**
     * Harem mode from RomanceSleepManager lifts the limit; otherwise a player spouse other than
     * intendedSpouse, or any maid spouse, blocks the marriage.
     */
    private static boolean isMonogamyBlocked(ServerPlayer player, UUID intendedSpouse, PlayerFamilySavedData family) {
        if (RomanceSleepManager.resolveHaremMode(player)) {
            return false;
        }
        return family.hasSpouseOtherThan(player.getUUID(), intendedSpouse)
                || MaidRelationshipManager.hasAnyMaidSpouse(player);
    }

    private static void createPending(ServerPlayer confirmer, ServerPlayer partner, UUID vowId) {
        // The expiry is an absolute game time taken from the confirmer's level.
        PENDING.put(confirmer.getUUID(), new PendingMarriage(partner.getUUID(), vowId, confirmer.level().getGameTime() + CONFIRM_TIMEOUT_TICKS));
    }

    /**
     * Reopens the prompt for a pair whose rings are both at stage two or later. The confirmer is
     * always the player stored as first, the original proposer, whichever of the two used the ring
     * now.
     */
    private static void recreatePendingFromCompletedVows(ServerPlayer actor, ServerPlayer target, ItemStack actorRing) {
        CompoundTag tag = actorRing.getOrCreateTag();
        if (!tag.hasUUID(TAG_VOW_ID)) {
            actor.sendSystemMessage(message(actor, "message.maidmarriage.player_marriage.ring_bound"));
            return;
        }
        // The counterpart ring must be in the target's inventory at stage two or later with this
        // ring's vow id.
        ItemStack counterpart = findVowRing(target, tag.getUUID(TAG_VOW_ID), STAGE_SECOND);
        if (counterpart.isEmpty()) {
            actor.sendSystemMessage(message(actor, "message.maidmarriage.player_marriage.rings_missing"));
            return;
        }
        UUID first = tag.getUUID(TAG_VOW_FIRST);
        ServerPlayer confirmer = actor.server.getPlayerList().getPlayer(first);
        ServerPlayer partner = confirmer == actor ? target : actor;
        if (confirmer == null) {
            actor.sendSystemMessage(message(actor, "message.maidmarriage.player_marriage.partner_offline"));
            return;
        }
        createPending(confirmer, partner, tag.getUUID(TAG_VOW_ID));
        confirmer.sendSystemMessage(message(confirmer, "message.maidmarriage.player_marriage.confirm_prompt", partner.getDisplayName()));
    }

    /**
     * Minimum stage one matches a ring at any stage, found by vow id; a player who is offline
     * keeps their ring's vow.
     */
    private static void cancelVows(ServerPlayer confirmer, PendingMarriage pending) {
        clearVow(findVowRing(confirmer, pending.vowId(), STAGE_FIRST));
        ServerPlayer partner = confirmer.server.getPlayerList().getPlayer(pending.partnerUuid());
        if (partner != null) {
            clearVow(findVowRing(partner, pending.vowId(), STAGE_FIRST));
        }
    }

    /**
     * Matches only stage one with the exact first-then-second order; returns EMPTY when nothing
     * matches.
     */
    private static ItemStack findFirstVowRing(ServerPlayer holder, UUID first, UUID second) {
        for (ItemStack stack : allInventoryStacks(holder)) {
            if (!stack.is(ModItems.PROPOSAL_RING.get()) || !stack.hasTag()) {
                continue;
            }
            CompoundTag tag = stack.getTag();
            if (tag == null || !tag.getBoolean(TAG_PLAYER_VOW)) {
                continue;
            }
            if (tag.getInt(TAG_VOW_STAGE) == STAGE_FIRST
                    && tag.hasUUID(TAG_VOW_FIRST) && first.equals(tag.getUUID(TAG_VOW_FIRST))
                    && tag.hasUUID(TAG_VOW_SECOND) && second.equals(tag.getUUID(TAG_VOW_SECOND))) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Returns the first ring, in main, offhand, armor order, with this vow id and at least
     * minimumStage, or EMPTY.
     */
    private static ItemStack findVowRing(ServerPlayer holder, UUID vowId, int minimumStage) {
        for (ItemStack stack : allInventoryStacks(holder)) {
            if (!stack.is(ModItems.PROPOSAL_RING.get()) || !stack.hasTag()) {
                continue;
            }
            CompoundTag tag = stack.getTag();
            if (tag != null && tag.getBoolean(TAG_PLAYER_VOW)
                    && tag.hasUUID(TAG_VOW_ID) && vowId.equals(tag.getUUID(TAG_VOW_ID))
                    && tag.getInt(TAG_VOW_STAGE) >= minimumStage) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    // Main inventory, offhand and armor slots.
    private static Iterable<ItemStack> allInventoryStacks(ServerPlayer player) {
        // A new stream is built on each iterator() call, so the Iterable can be walked more than
        // once; empty slots are included and fail the ring check.
        return () -> Stream.of(player.getInventory().items.stream(),
                        player.getInventory().offhand.stream(),
                        player.getInventory().armor.stream())
                .flatMap(stream -> stream)
                .iterator();
    }

    /**
     * Order-insensitive: either player may be stored as first.
     */
    private static boolean matchesPair(CompoundTag tag, UUID first, UUID second) {
        if (!tag.hasUUID(TAG_VOW_FIRST) || !tag.hasUUID(TAG_VOW_SECOND)) {
            return false;
        }
        UUID storedFirst = tag.getUUID(TAG_VOW_FIRST);
        UUID storedSecond = tag.getUUID(TAG_VOW_SECOND);
        return storedFirst.equals(first) && storedSecond.equals(second)
                || storedFirst.equals(second) && storedSecond.equals(first);
    }

    /**
     * Writes all five vow keys together, replacing any earlier values.
     */
    private static void writeVow(ItemStack ring, UUID vowId, UUID first, UUID second, int stage) {
        CompoundTag tag = ring.getOrCreateTag();
        tag.putBoolean(TAG_PLAYER_VOW, true);
        tag.putUUID(TAG_VOW_ID, vowId);
        tag.putUUID(TAG_VOW_FIRST, first);
        tag.putUUID(TAG_VOW_SECOND, second);
        tag.putInt(TAG_VOW_STAGE, stage);
    }

    /**
     * Removes the vow keys but keeps the ring's tag, which is enough for the ring to count as
     * unvowed again.
     */
    private static void clearVow(ItemStack ring) {
        if (ring.isEmpty() || !ring.hasTag()) {
            return;
        }
        CompoundTag tag = ring.getTag();
        if (tag == null) {
            return;
        }
        tag.remove(TAG_PLAYER_VOW);
        tag.remove(TAG_VOW_ID);
        tag.remove(TAG_VOW_FIRST);
        tag.remove(TAG_VOW_SECOND);
        tag.remove(TAG_VOW_STAGE);
    }

    /**
     * All player-facing text goes through DialogueScriptManager with the recipient, the
     * translation key and its arguments.
     */
    private static Component message(ServerPlayer player, String key, Object... args) {
        return DialogueScriptManager.componentForPlayer(player, key, args);
    }

    /**
     * ALREADY_MARRIED reuses the already_together key; OK's key is never sent, since only non-OK
     * results produce messages.
     */
    private enum ValidationResult {
        OK(""),
        SELF("message.maidmarriage.player_marriage.self"),
        BLOOD_RELATIVE("message.maidmarriage.player_marriage.blood_relative"),
        ALREADY_MARRIED("message.maidmarriage.player_marriage.already_together"),
        MONOGAMY("message.maidmarriage.player_marriage.monogamy");

        private final String messageKey;

        ValidationResult(String messageKey) {
            this.messageKey = messageKey;
        }
    }

    /**
     * Stored in PENDING under the player who must answer; partnerUuid is the other player and
     * expireGameTime an absolute game time.
     */
    private record PendingMarriage(UUID partnerUuid, UUID vowId, long expireGameTime) {
    }
}
