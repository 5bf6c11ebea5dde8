/*
 * Carries out the server half of a maid's story: a story action string from the client is routed
 * to confession, proposal, wedding or early-request refusal for a maid the player owns. Confession
 * and proposal are gated by RelationshipPolicy with an eligibility built from parenthood and, for
 * proposal, monogamy. A proposal consumes one ring and records the proposer and game time in the
 * maid's persistent data, and commitMarriage requires that record. Each outcome is told to the
 * player, and proposal, marriage and stage changes are published to other mods through
 * HeartPactApiProvider.
 */
package com.example.maidmarriage.compat;

import com.example.maidmarriage.api.event.FamilyChangedEvent;
import com.example.maidmarriage.api.event.MarriageEvent;
import com.example.maidmarriage.api.event.ProposalEvent;
import com.example.maidmarriage.api.internal.HeartPactApiProvider;
import com.example.maidmarriage.config.DialogueScriptManager;
import com.example.maidmarriage.core.relationship.RelationshipPolicy.RelationshipEligibility;
import com.example.maidmarriage.data.MarriageData;
import com.example.maidmarriage.data.ModTaskData;
import com.example.maidmarriage.data.RelationshipProgressData;
import com.example.maidmarriage.entity.MaidChildEntity;
import com.example.maidmarriage.init.ModItems;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * The server side of the actions a maid's story takes: her confession, the proposal with the ring, the wedding,
 * and the boundary of an early request. Panels and tutorial screens belong to the client and need nothing here.
 */
public final class MaidStoryInteractionManager {
    /**
     * Persistent-data keys written by commitProposal and read and cleared by commitMarriage;
     * together they hold the engagement between the two calls.
     */
    private static final String TAG_PROPOSAL_PLAYER = "maidmarriage_marriage_proposal_player";
    private static final String TAG_PROPOSAL_GAME_TIME = "maidmarriage_marriage_proposal_game_time";

    private MaidStoryInteractionManager() {
    }

    public static void handleStoryAction(ServerPlayer player, UUID maidId, String action) {
        EntityMaid maid = MaidHugManager.findOwnedMaid(player, maidId);
        if (maid == null) {
            return;
        }
        // Unknown action strings are ignored without telling the player.
        switch (action) {
            case "confession_accept" -> acceptConfession(player, maid);
            case "commit_proposal_ring" -> commitProposal(player, maid);
            case "commit_marriage" -> commitMarriage(player, maid);
            case "crank_boundary_reject" -> MaidMoodBoundaryManager.rejectCrankRequestIfTooEarly(player, maid);
            default -> {
            }
        }
    }

    private static void acceptConfession(ServerPlayer player, EntityMaid maid) {
        RelationshipEligibility eligibility =
                new RelationshipEligibility(MaidChildEntity.isParentOfMaid(maid, player.m_20148_()), false);
        if (!MaidRelationshipManager.policy().canConfess(MaidRelationshipManager.state(maid), eligibility)) {
            tell(player, "message.maidmarriage.story.confession_refused", maid);
            return;
        }
        RelationStage before = MaidRelationshipManager.resolveStage(maid);
        maid.setAndSyncData(ModTaskData.RELATIONSHIP_PROGRESS_DATA, new RelationshipProgressData(true));
        MaidMoodManager.publishStageChange(maid, before);
        tell(player, "message.maidmarriage.story.confession_accepted", maid);
    }

    private static void commitProposal(ServerPlayer player, EntityMaid maid) {
        // Searches the main inventory before the offhand and takes the first proposal ring; with
        // none, EMPTY makes the check below refuse.
        ItemStack ring = Stream.of(player.m_150109_().items.stream(), player.m_150109_().offhand.stream())
                .flatMap(stream -> stream).filter(stack -> stack.is(ModItems.PROPOSAL_RING.get())).findFirst()
                .orElse(ItemStack.EMPTY);
        RelationshipEligibility eligibility = new RelationshipEligibility(
                MaidChildEntity.isParentOfMaid(maid, player.m_20148_()), isMonogamyBlocked(player));
        // A missing ring and a policy refusal both publish REJECTED, and in both cases no ring is
        // consumed.
        if (ring.m_41619_()
                || !MaidRelationshipManager.policy().canPropose(MaidRelationshipManager.state(maid), eligibility)) {
            HeartPactApiProvider.publish(now -> new ProposalEvent(player.m_20148_(), maid.m_20148_(),
                    ProposalEvent.Phase.REJECTED, now));
            tell(player, "message.maidmarriage.story.proposal_refused", maid);
            return;
        }
        ring.m_41774_(1);
        CompoundTag tag = maid.getPersistentData();
        tag.m_128362_(TAG_PROPOSAL_PLAYER, player.m_20148_());
        // A later proposal, by this or another player, overwrites both keys, so only the latest
        // proposer can marry her.
        tag.m_128356_(TAG_PROPOSAL_GAME_TIME, maid.m_9236_().m_46467_());
        HeartPactApiProvider.publish(now -> new ProposalEvent(player.m_20148_(), maid.m_20148_(),
                ProposalEvent.Phase.ACCEPTED, now));
        tell(player, "message.maidmarriage.story.proposal_accepted", maid);
    }

    private static void commitMarriage(ServerPlayer player, EntityMaid maid) {
        CompoundTag tag = maid.getPersistentData();
        // The maid counts as engaged only when the proposal key is present and holds this player's
        // UUID.
        boolean engaged = tag.m_128403_(TAG_PROPOSAL_PLAYER) && player.m_20148_().equals(tag.m_128342_(TAG_PROPOSAL_PLAYER));
        // Monogamy is checked again at the wedding, since the player may have married someone else
        // after proposing.
        if (!engaged || isMonogamyBlocked(player)) {
            HeartPactApiProvider.publish(now -> new MarriageEvent(player.m_20148_(), maid.m_20148_(),
                    MarriageEvent.Phase.CANCELLED, now));
            tell(player, "message.maidmarriage.story.marriage_refused", maid);
            return;
        }
        RelationStage before = MaidRelationshipManager.resolveStage(maid);
        // Marriage data records the spouse and the world game time of the wedding; the proposal
        // keys are then removed, so the same engagement cannot be used twice.
        maid.setAndSyncData(ModTaskData.MARRIAGE_DATA,
                new MarriageData(true, Optional.of(player.m_20148_()), maid.m_9236_().m_46467_()));
        tag.m_128473_(TAG_PROPOSAL_PLAYER);
        tag.m_128473_(TAG_PROPOSAL_GAME_TIME);
        MaidMoodManager.publishStageChange(maid, before);
        HeartPactApiProvider.publish(now -> new MarriageEvent(player.m_20148_(), maid.m_20148_(),
                MarriageEvent.Phase.COMPLETED, now));
        HeartPactApiProvider.publishFamilyChange(maid.m_20148_(), FamilyChangedEvent.Change.UPDATED);
        tell(player, "message.maidmarriage.story.marriage_completed", maid);
    }

    // One spouse, maid or player, unless harem mode is on.
    private static boolean isMonogamyBlocked(ServerPlayer player) {
        return !RomanceSleepManager.resolveHaremMode(player)
                && (PlayerMarriageManager.hasAnyPlayerSpouse(player) || MaidRelationshipManager.hasAnyMaidSpouse(player));
    }

    private static void tell(ServerPlayer player, String key, EntityMaid maid) {
        player.m_213846_(DialogueScriptManager.componentForPlayer(player, key, maid.m_5446_()));
    }
}
