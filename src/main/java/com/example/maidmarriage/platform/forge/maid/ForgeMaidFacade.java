/*
 * Wraps one Touch Little Maid entity so the rest of the mod can read its identity, position,
 * schedule state, favorability and attached data through the MaidFacade contract and a set of
 * extra helpers. Instances come from wrap or require, from loadedMaids when scanning a level, or
 * from ForgeMaidService. Every call reads or writes the single maid reference held since
 * construction. Methods that change the maid (sitting, navigation, relationship and mood data)
 * first run requireServerThread, which throws unless a server is running and the maid is not a
 * client-side entity. Data getters fall back to each type's EMPTY value when the data key is
 * unregistered or the lookup yields null.
 */
package com.example.maidmarriage.platform.forge.maid;

import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.compat.RomanceSleepManager;
import com.example.maidmarriage.data.MaidMoodData;
import com.example.maidmarriage.data.MarriageData;
import com.example.maidmarriage.data.ModTaskData;
import com.example.maidmarriage.data.RelationshipProgressData;
import com.example.maidmarriage.entity.MaidChildEntity;
import com.example.maidmarriage.network.ModNetworking;
import com.example.maidmarriage.network.payload.FavorabilityEffectPayload;
import com.example.maidmarriage.platform.maid.MaidFacade;
import com.example.maidmarriage.platform.maid.MaidLifeStage;
import com.example.maidmarriage.platform.maid.WorldPosition;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * TLM-specific maid adapter.
 */
public final class ForgeMaidFacade implements MaidFacade {

    /**
     * Never null, because the constructor rejects null with a NullPointerException named "maid".
     */
    private final EntityMaid maid;

    /**
     * Package-private, so code outside this package must go through wrap or require.
     */
    ForgeMaidFacade(EntityMaid maid) {
        this.maid = Objects.requireNonNull(maid, "maid");
    }

    /**
     * Null or any non-EntityMaid object yields empty, since instanceof is false for null.
     */
    public static Optional<ForgeMaidFacade> wrap(Object candidate) {
        return candidate instanceof EntityMaid maid
            ? Optional.of(new ForgeMaidFacade(maid))
            : Optional.empty();
    }

    /**
     * Same check as wrap, but a non-maid or null candidate throws IllegalArgumentException instead
     * of returning empty.
     */
    public static ForgeMaidFacade require(Object candidate) {
        return wrap(candidate).orElseThrow(() -> new IllegalArgumentException("Expected a TLM maid entity"));
    }

    /**
     * Non-maid entities are skipped, and List.copyOf returns an unmodifiable list, so callers
     * cannot add to or remove from the result.
     */
    public static List<ForgeMaidFacade> loadedMaids(ServerLevel level) {
        Objects.requireNonNull(level, "level");
        List<ForgeMaidFacade> maids = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            wrap(entity).ifPresent(maids::add);
        }
        return List.copyOf(maids);
    }

    @Override
    public UUID id() {
        return maid.m_20148_();
    }

    @Override
    public Optional<UUID> ownerId() {
        return Optional.ofNullable(maid.m_21805_());
    }

    @Override
    public String displayName() {
        return maid.m_5446_().getString();
    }

    /**
     * The growth stages shift by one when mapped: INFANT and JUVENILE both report CHILD, a CHILD
     * growth stage reports ADOLESCENT, and only ADULT stays ADULT.
     */
    @Override
    public MaidLifeStage lifeStage() {
        return switch (MaidChildEntity.resolveGrowthStage(maid)) {
            case INFANT, JUVENILE -> MaidLifeStage.CHILD;
            case CHILD -> MaidLifeStage.ADOLESCENT;
            case ADULT -> MaidLifeStage.ADULT;
        };
    }

    @Override
    public WorldPosition position() {
        // The dimension's resource location goes through toId, so the position carries a
        // NamespacedId rather than a Minecraft type.
        ResourceLocation dimension = maid.m_9236_().m_46472_().m_135782_();
        return new WorldPosition(toId(dimension), maid.m_20185_(), maid.m_20186_(), maid.m_20189_());
    }

    @Override
    public Optional<NamespacedId> modelId() {
        // A null, blank or unparseable model id all give empty; see parseOptional.
        return parseOptional(maid.getModelId());
    }

    @Override
    public Optional<NamespacedId> activeTaskId() {
        // The null check comes before getUid is called, so a maid with no task returns empty
        // rather than throwing.
        return maid.getTask() == null ? Optional.empty() : Optional.of(toId(maid.getTask().getUid()));
    }

    @Override
    public boolean isAlive() {
        return maid.m_6084_() && !maid.m_213877_();
    }

    @Override
    public boolean isSitting() {
        return maid.isMaidInSittingPose();
    }

    @Override
    public boolean isSleeping() {
        return maid.m_5803_();
    }

    @Override
    public boolean isWorking() {
        // Compares by reference against a single Activity constant, so any other schedule activity
        // counts as not working.
        return maid.getScheduleDetail() == Activity.f_37980_;
    }

    public boolean isClientSide() {
        return maid.m_9236_().m_5776_();
    }

    public long gameTime() {
        return maid.m_9236_().m_46467_();
    }

    public long dayTime() {
        return maid.m_9236_().m_46468_();
    }

    public Component displayComponent() { return maid.m_5446_(); }

    public double x() { return maid.m_20185_(); }

    public double z() { return maid.m_20189_(); }

    public double y(double scale) { return maid.m_20227_(scale); }

    public double eyeY() { return maid.m_20188_(); }

    public Vec3 eyePosition() { return maid.m_146892_(); }

    /** Points the maid's look control at the player within the given rotation limits. */
    public void lookAt(Player player, float maxYawChange, float maxPitchChange) {
        maid.m_21563_().m_24960_(player, maxYawChange, maxPitchChange);
    }

    /** Points the maid's look control at the position within the given rotation limits. */
    public void lookAt(double x, double y, double z, float maxYawChange, float maxPitchChange) {
        maid.m_21563_().m_24950_(x, y, z, maxYawChange, maxPitchChange);
    }

    public double distanceToSqr(Entity entity) { return maid.m_20280_(entity); }

    public BlockPos blockPosition() { return maid.m_20183_(); }

    public boolean shouldStayChild() { return MaidChildEntity.shouldStayChild(maid); }

    public boolean isBegging() { return maid.isBegging(); }

    public void setBegging(boolean begging) { maid.setBegging(begging); }

    public void swingMainHand() { maid.m_6674_(InteractionHand.MAIN_HAND); }

    public void setHeadYaw(float yaw) { maid.m_5616_(yaw); }

    public void setPitch(float pitch) { maid.m_146926_(pitch); }

    public void speakSingleLineWithChat(String languageKey) {
        RomanceSleepManager.speakSingleLineWithChat(maid, languageKey);
    }

    public LivingEntity owner() { return maid.m_269323_(); }

    public Optional<ServerPlayer> serverOwner() {
        // Empty when the owner is null or is some other LivingEntity that is not a ServerPlayer.
        return maid.m_269323_() instanceof ServerPlayer owner ? Optional.of(owner) : Optional.empty();
    }

    public boolean isOwnedBy(Player player) {
        // A null player returns false without asking the maid.
        return player != null && maid.m_21830_(player);
    }

    public boolean isChildOf(UUID playerId) {
        return playerId != null && MaidChildEntity.isParentOfMaid(maid, playerId);
    }

    public boolean sameMaid(Object candidate) {
        // Compares by object identity, so a different entity instance with the same UUID gives
        // false.
        return candidate instanceof EntityMaid other && maid == other;
    }

    public int favorability() {
        return maid.getFavorability();
    }

    /** Moves favorability toward the target value and returns the change actually applied. */
    public int setFavorabilityWithRefresh(int targetFavorability) {
        int current = maid.getFavorability();
        if (targetFavorability > current) {
            maid.getFavorabilityManager().add(targetFavorability - current);
        } else if (targetFavorability < current) {
            maid.getFavorabilityManager().reduceWithoutLevel(current - targetFavorability);
        }
        return maid.getFavorability() - current;
    }

    public CompoundTag persistentData() {
        return maid.getPersistentData();
    }

    public int nextRandomInt(int bound) { return maid.m_217043_().m_188503_(bound); }

    public RelationshipProgressData relationshipProgress() {
        // Returns EMPTY without touching the maid when the data key is not registered.
        if (ModTaskData.RELATIONSHIP_PROGRESS_DATA == null) return RelationshipProgressData.EMPTY;
        // getOrCreateData is given EMPTY as the default, and a null result is still mapped to
        // EMPTY below, so callers never receive null.
        RelationshipProgressData data = maid.getOrCreateData(
            ModTaskData.RELATIONSHIP_PROGRESS_DATA,
            RelationshipProgressData.EMPTY
        );
        return data == null ? RelationshipProgressData.EMPTY : data;
    }

    public void setRelationshipProgress(RelationshipProgressData data) {
        // The thread check runs before anything else, so a wrong-thread call throws even when the
        // key is unregistered. With no key, a valid call does nothing, and a null data argument is
        // only rejected when the key exists.
        requireServerThread();
        if (ModTaskData.RELATIONSHIP_PROGRESS_DATA != null) {
            maid.setAndSyncData(ModTaskData.RELATIONSHIP_PROGRESS_DATA, Objects.requireNonNull(data, "data"));
        }
    }

    public MarriageData marriageData() {
        // Same fallback as relationshipProgress: EMPTY when the key is unregistered or the lookup
        // returns null.
        if (ModTaskData.MARRIAGE_DATA == null) return MarriageData.EMPTY;
        MarriageData data = maid.getOrCreateData(ModTaskData.MARRIAGE_DATA, MarriageData.EMPTY);
        return data == null ? MarriageData.EMPTY : data;
    }

    public MaidMoodData moodData() {
        if (ModTaskData.MOOD_DATA == null) return MaidMoodData.EMPTY;
        MaidMoodData data = maid.getOrCreateData(ModTaskData.MOOD_DATA, MaidMoodData.EMPTY);
        return data == null ? MaidMoodData.EMPTY : data;
    }

    public void setMoodData(MaidMoodData data) {
        // Same guard order as setRelationshipProgress: thread check first, then a silent no-op
        // when the key is unregistered.
        requireServerThread();
        if (ModTaskData.MOOD_DATA != null) {
            maid.setAndSyncData(ModTaskData.MOOD_DATA, Objects.requireNonNull(data, "data"));
        }
    }

    public void sendFavorabilityEffect(int actualDelta) {
        // A zero delta sends nothing, and neither does a client-side maid, so only real changes
        // made on the server reach the network.
        if (actualDelta != 0 && !isClientSide()) {
            ModNetworking.sendFavorabilityEffect(maid, new FavorabilityEffectPayload(maid.m_20148_(), actualDelta));
        }
    }

    @Override
    public void setSitting(boolean sitting) {
        // Guarded like every other mutator, so a client-side or off-thread call throws
        // IllegalStateException before the pose changes.
        requireServerThread();
        maid.m_21837_(sitting);
    }

    @Override
    public void stopNavigation() {
        // Guarded the same way; navigation is only stopped after both server checks pass.
        requireServerThread();
        maid.m_21573_().m_26573_();
    }

    private void requireServerThread() {
        // A null server throws here as well, so mutators cannot run while no server is running.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !server.m_18695_()) {
            throw new IllegalStateException("Maid mutation must run on the active server thread");
        }
        // Uses the same level test as isClientSide, so a maid entity that belongs to a client
        // world is refused even on a valid server thread.
        if (maid.m_9236_().m_5776_()) {
            throw new IllegalStateException("Maid mutation is not allowed on a client entity");
        }
    }

    private static Optional<NamespacedId> parseOptional(String rawId) {
        // Checked before parsing so that null and whitespace-only strings never reach the
        // ResourceLocation constructor.
        if (rawId == null || rawId.isBlank()) {
            return Optional.empty();
        }
        try {
            ResourceLocation id = new ResourceLocation(rawId);
            return Optional.of(toId(id));
        } catch (RuntimeException ignored) {
            return Optional.empty();
        }
    }

    private static NamespacedId toId(ResourceLocation id) {
        // Builds a NamespacedId from two components of the location, keeping Minecraft types out
        // of the returned value.
        return new NamespacedId(id.m_135827_(), id.m_135815_());
    }
}
