/*
 * Exposes the mod's public API facade, which hands out relationship, mood, marriage, family, story
 * and interaction views plus a capability map of versions. The constructor builds one runtime data
 * store from the platform services and shares it with the story and interaction implementations.
 * The relationship, mood and marriage views are inner classes that read and change state on live
 * maid entities found through ServerApiAccess. Lookups that check ownership also pass the maid and
 * player to the data store's legacy import. Marriage changes are refused here, so they can only
 * happen through the story flow.
 */
package com.example.maidmarriage.api.internal;

import com.example.maidmarriage.api.ApiVersion;
import com.example.maidmarriage.api.HeartPactApi;
import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.api.OperationResult;
import com.example.maidmarriage.api.extension.DefaultStoryExtensionRegistries;
import com.example.maidmarriage.api.extension.StoryExtensionRegistries;
import com.example.maidmarriage.api.family.FamilyApi;
import com.example.maidmarriage.api.interaction.InteractionApi;
import com.example.maidmarriage.api.marriage.MarriageApi;
import com.example.maidmarriage.api.marriage.MarriageSnapshot;
import com.example.maidmarriage.api.marriage.MarriageStatus;
import com.example.maidmarriage.api.mood.Mood;
import com.example.maidmarriage.api.mood.MoodApi;
import com.example.maidmarriage.api.mood.MoodSnapshot;
import com.example.maidmarriage.api.relationship.RelationshipApi;
import com.example.maidmarriage.api.relationship.RelationshipSnapshot;
import com.example.maidmarriage.api.relationship.RelationshipStage;
import com.example.maidmarriage.api.story.StoryApi;
import com.example.maidmarriage.compat.MaidMoodManager;
import com.example.maidmarriage.compat.MaidRelationshipManager;
import com.example.maidmarriage.compat.RelationStage;
import com.example.maidmarriage.core.relationship.RelationshipThresholds;
import com.example.maidmarriage.data.MaidMoodData;
import com.example.maidmarriage.data.MarriageData;
import com.example.maidmarriage.data.ModTaskData;
import com.example.maidmarriage.platform.PlatformServices;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

public final class DefaultHeartPactApi implements HeartPactApi {
    /**
     * This is the facade's own version returned by apiVersion(), separate from the per-capability
     * versions listed in capabilities().
     */
    public static final ApiVersion API_VERSION = new ApiVersion(1, 0, 0);

    /**
     * These ids are the keys of the map built in capabilities(); each is parsed once when the
     * class loads.
     */
    public static final NamespacedId CAPABILITY_PLATFORM = NamespacedId.parse("maidmarriage:platform_services");
    public static final NamespacedId CAPABILITY_STORY_EXTENSIONS = NamespacedId.parse("maidmarriage:story_extensions");
    public static final NamespacedId CAPABILITY_RELATIONSHIPS = NamespacedId.parse("maidmarriage:relationships");
    public static final NamespacedId CAPABILITY_MOODS = NamespacedId.parse("maidmarriage:moods");
    public static final NamespacedId CAPABILITY_MARRIAGE_READ = NamespacedId.parse("maidmarriage:marriage_read");
    public static final NamespacedId CAPABILITY_FAMILIES = NamespacedId.parse("maidmarriage:families");
    public static final NamespacedId CAPABILITY_STORIES = NamespacedId.parse("maidmarriage:stories");
    public static final NamespacedId CAPABILITY_INTERACTIONS = NamespacedId.parse("maidmarriage:interactions");
    public static final NamespacedId CAPABILITY_SAVE_DATA_V3 = NamespacedId.parse("maidmarriage:save_data_v3");

    /**
     * Every marriage mutation method rejects with this one reason id.
     */
    private static final NamespacedId REASON_REQUIRES_STORY =
        NamespacedId.parse("maidmarriage:requires_story_flow");
    /**
     * Fatigue is stored on the maid as raw ticks and is exposed to callers only in whole units of
     * WORK_FATIGUE_UNIT_TICKS.
     */
    private static final String TAG_WORK_FATIGUE_TICKS = "maidmarriage_work_fatigue_ticks";
    private static final String TAG_MARRIAGE_PROPOSAL_PLAYER = "maidmarriage_marriage_proposal_player";
    private static final int WORK_FATIGUE_UNIT_TICKS = 6000;

    private final PlatformServices platform;
    /**
     * A single registry instance is given both to DefaultStoryApi and to callers of
     * storyExtensions(), so extensions registered through the facade are visible to the story
     * view. Field initializers run before the constructor body, so it already exists when the
     * constructor passes it on.
     */
    private final DefaultStoryExtensionRegistries storyExtensions = new DefaultStoryExtensionRegistries();
    /**
     * This store is shared by the story and interaction views and by findOwnedMaid's legacy
     * import.
     */
    private final HeartPactRuntimeDataStore dataStore;
    private final RelationshipApi relationships;
    private final MoodApi moods;
    private final MarriageApi marriages;
    private final FamilyApi families;
    private final StoryApi stories;
    private final InteractionApi interactions;
    public DefaultHeartPactApi(PlatformServices platform) {
        this.platform = Objects.requireNonNull(platform, "platform");
        // The store must exist before the story and interaction views are built, because both
        // receive it in their constructors.
        this.dataStore = new HeartPactRuntimeDataStore(platform);
        this.relationships = new LegacyRelationshipApi();
        this.moods = new LegacyMoodApi();
        this.marriages = new LegacyMarriageApi();
        this.families = new DefaultFamilyApi();
        this.stories = new DefaultStoryApi(platform, dataStore, storyExtensions);
        this.interactions = new DefaultInteractionApi(platform, dataStore);
    }

    @Override
    public ApiVersion apiVersion() {
        return API_VERSION;
    }

    @Override
    public Map<NamespacedId, ApiVersion> capabilities() {
        // A new immutable map is built on every call. Map.of throws on duplicate keys, so each
        // capability id must stay distinct. The versions differ by capability: platform services
        // report 0.1.0 and save data reports 3.0.0.
        return Map.of(
            CAPABILITY_PLATFORM, new ApiVersion(0, 1, 0),
            CAPABILITY_STORY_EXTENSIONS, new ApiVersion(1, 0, 0),
            CAPABILITY_RELATIONSHIPS, new ApiVersion(1, 0, 0),
            CAPABILITY_MOODS, new ApiVersion(1, 0, 0),
            CAPABILITY_MARRIAGE_READ, new ApiVersion(1, 0, 0),
            CAPABILITY_FAMILIES, new ApiVersion(1, 0, 0),
            CAPABILITY_STORIES, new ApiVersion(1, 0, 0),
            CAPABILITY_INTERACTIONS, new ApiVersion(1, 0, 0),
            CAPABILITY_SAVE_DATA_V3, new ApiVersion(3, 0, 0));
    }

    @Override
    public RelationshipApi relationships() {
        return relationships;
    }

    @Override
    public MoodApi moods() {
        return moods;
    }

    @Override
    public MarriageApi marriages() {
        return marriages;
    }

    @Override
    public FamilyApi families() {
        return families;
    }

    @Override
    public StoryApi stories() {
        return stories;
    }

    @Override
    public InteractionApi interactions() {
        return interactions;
    }

    @Override
    public StoryExtensionRegistries storyExtensions() {
        return storyExtensions;
    }

    /**
     * This accessor is not part of HeartPactApi and is only reachable through the concrete class.
     */
    public PlatformServices platform() {
        return platform;
    }

    /**
     * Each method here works only on a maid owned by the given player, because every lookup goes
     * through findOwnedMaid.
     */
    private final class LegacyRelationshipApi implements RelationshipApi {
        @Override
        public Optional<RelationshipSnapshot> find(UUID playerId, UUID maidId) {
            Objects.requireNonNull(playerId, "playerId");
            Objects.requireNonNull(maidId, "maidId");
            // The snapshot takes its stage from MaidRelationshipManager, converts it with
            // toApiStage, and is timestamped by the platform clock rather than the game clock.
            return findOwnedMaid(playerId, maidId).map(maid -> new RelationshipSnapshot(
                playerId,
                maidId,
                maid.getFavorability(),
                toApiStage(MaidRelationshipManager.resolveStage(maid)),
                platform.environment().clock().instant()));
        }

        @Override
        public OperationResult adjustFavorability(UUID playerId, UUID maidId, int delta, NamespacedId reason) {
            Objects.requireNonNull(playerId, "playerId");
            Objects.requireNonNull(maidId, "maidId");
            Objects.requireNonNull(reason, "reason");
            Optional<EntityMaid> maid = findOwnedMaid(playerId, maidId);
            if (maid.isEmpty()) {
                // The maid id string is returned as the rejection detail so callers can tell which
                // lookup failed.
                return OperationResult.rejected(NamespacedId.parse("maidmarriage:maid_not_found"), maidId.toString());
            }
            // The delta is applied with RelationshipThresholds.DEFAULT's maximum passed as the
            // cap. The reason is not stored anywhere; it is only echoed back in the success
            // result.
            MaidMoodManager.applyFavorabilityDeltaWithRefresh(
                maid.get(),
                delta,
                RelationshipThresholds.DEFAULT.maximumFavorability());
            return OperationResult.success(reason);
        }

        @Override
        public boolean hasReached(UUID playerId, UUID maidId, RelationshipStage stage) {
            Objects.requireNonNull(playerId, "playerId");
            Objects.requireNonNull(maidId, "maidId");
            Objects.requireNonNull(stage, "stage");
            // The check compares enum ordinals, so it depends on RelationshipStage being declared
            // in progression order. For example, a LOVER snapshot satisfies FRIEND only if FRIEND
            // is declared earlier. A maid that is missing or not owned gives false.
            return find(playerId, maidId)
                .map(snapshot -> snapshot.stage().ordinal() >= stage.ordinal())
                .orElse(false);
        }
    }

    /**
     * Unlike the relationship view, these methods find any maid by id without checking ownership.
     */
    private final class LegacyMoodApi implements MoodApi {
        @Override
        public Optional<MoodSnapshot> find(UUID maidId) {
            Objects.requireNonNull(maidId, "maidId");
            return findMaid(maidId).map(maid -> new MoodSnapshot(
                maidId,
                toApiMood(MaidMoodManager.state(maid)),
                MaidMoodManager.value(maid),
                Math.max(0, maid.getPersistentData().m_128451_(TAG_WORK_FATIGUE_TICKS) / WORK_FATIGUE_UNIT_TICKS),
                platform.environment().clock().instant()));
        }

        @Override
        public OperationResult adjustMood(UUID maidId, int delta, NamespacedId reason) {
            Objects.requireNonNull(maidId, "maidId");
            Objects.requireNonNull(reason, "reason");
            Optional<EntityMaid> maid = findMaid(maidId);
            if (maid.isEmpty()) {
                return OperationResult.rejected(NamespacedId.parse("maidmarriage:maid_not_found"), maidId.toString());
            }
            MaidMoodManager.addMood(maid.get(), delta);
            return OperationResult.success(reason);
        }

        @Override
        public OperationResult adjustFatigue(UUID maidId, int delta, NamespacedId reason) {
            Objects.requireNonNull(maidId, "maidId");
            Objects.requireNonNull(reason, "reason");
            Optional<EntityMaid> maid = findMaid(maidId);
            if (maid.isEmpty()) {
                return OperationResult.rejected(NamespacedId.parse("maidmarriage:maid_not_found"), maidId.toString());
            }
            // A negative stored value is treated as 0 before the delta is added.
            int current = Math.max(0, maid.get().getPersistentData().m_128451_(TAG_WORK_FATIGUE_TICKS));
            // Casting to long before multiplying keeps delta times 6000 from overflowing int. For
            // example, current 1000 with delta 3 gives 19000. Current 4000 with delta -1 gives
            // -2000, which is stored as 0.
            long adjusted = current + delta * (long) WORK_FATIGUE_UNIT_TICKS;
            maid.get().getPersistentData().m_128405_(
                TAG_WORK_FATIGUE_TICKS,
                (int) Math.max(0L, Math.min(Integer.MAX_VALUE, adjusted)));
            return OperationResult.success(reason);
        }
    }

    /**
     * Only find reads state; every mutation method always returns a rejection.
     */
    private final class LegacyMarriageApi implements MarriageApi {
        @Override
        public Optional<MarriageSnapshot> find(UUID playerId, UUID maidId) {
            Objects.requireNonNull(playerId, "playerId");
            Objects.requireNonNull(maidId, "maidId");
            return findOwnedMaid(playerId, maidId).map(maid -> marriageSnapshot(playerId, maid));
        }

        @Override
        public OperationResult propose(UUID playerId, UUID maidId, NamespacedId source) {
            // The arguments are still checked, so null input throws even though the call would be
            // rejected anyway.
            requireArguments(playerId, maidId, source);
            return OperationResult.rejected(REASON_REQUIRES_STORY,
                "Proposal must run through the validated ring story");
        }

        @Override
        public OperationResult acceptProposal(UUID playerId, UUID maidId, NamespacedId source) {
            requireArguments(playerId, maidId, source);
            return OperationResult.rejected(REASON_REQUIRES_STORY,
                "Proposal acceptance is committed by the ring story");
        }

        @Override
        public OperationResult completeCeremony(UUID playerId, UUID maidId, NamespacedId source) {
            requireArguments(playerId, maidId, source);
            return OperationResult.rejected(REASON_REQUIRES_STORY,
                "Marriage completion requires the wedding story checks");
        }

        private static void requireArguments(UUID playerId, UUID maidId, NamespacedId source) {
            Objects.requireNonNull(playerId, "playerId");
            Objects.requireNonNull(maidId, "maidId");
            Objects.requireNonNull(source, "source");
        }
    }

    /**
     * Married status is checked first from the marriage data attachment; if that does not match,
     * engagement is checked from the proposal tag.
     */
    private MarriageSnapshot marriageSnapshot(UUID playerId, EntityMaid maid) {
        Instant now = platform.environment().clock().instant();
        // If the attachment type is null, the married check is skipped entirely, and the maid can
        // only report ENGAGED or NONE.
        if (ModTaskData.MARRIAGE_DATA != null) {
            MarriageData data = maid.getOrCreateData(ModTaskData.MARRIAGE_DATA, MarriageData.EMPTY);
            if (data != null && data.isMarriedWith(playerId)) {
                // Approximate the real marriage time from elapsed game ticks (20 ticks per second).
                long elapsedTicks = Math.max(0L, maid.m_9236_().m_46467_() - data.marriedGameTime());
                // Integer division drops leftover ticks under one second; for example, 72019
                // elapsed ticks give 3600 seconds, so marriedAt is one hour before now. Clamping
                // the elapsed ticks at zero keeps marriedAt from ever being later than now.
                Instant marriedAt = now.minusSeconds(elapsedTicks / 20L);
                return new MarriageSnapshot(playerId, maid.m_20148_(), MarriageStatus.MARRIED, now, marriedAt);
            }
        }
        // The maid counts as engaged only when the proposal key check passes and the stored player
        // id equals playerId. A proposal to a different player reports NONE, and marriedAt stays
        // null when the status is not MARRIED.
        boolean engaged = maid.getPersistentData().m_128403_(TAG_MARRIAGE_PROPOSAL_PLAYER)
            && playerId.equals(maid.getPersistentData().m_128342_(TAG_MARRIAGE_PROPOSAL_PLAYER));
        return new MarriageSnapshot(playerId, maid.m_20148_(),
            engaged ? MarriageStatus.ENGAGED : MarriageStatus.NONE, now, null);
    }


    /**
     * Legacy import runs only when both the maid and the player are found; if the player lookup
     * comes back empty, the maid is still returned without import. This runs on every
     * ownership-checked lookup, including hasReached through find.
     */
    private Optional<EntityMaid> findOwnedMaid(UUID playerId, UUID maidId) {
        Optional<EntityMaid> maid = ServerApiAccess.findOwnedMaid(playerId, maidId);
        if (maid.isPresent()) {
            ServerApiAccess.findPlayer(playerId)
                .ifPresent(player -> dataStore.ensureLegacyImported(player, maid.orElseThrow()));
        }
        return maid;
    }

    /**
     * This performs no ownership check and no legacy import.
     */
    private static Optional<EntityMaid> findMaid(UUID maidId) {
        return ServerApiAccess.findMaid(maidId);
    }

    public static RelationshipStage toApiStage(RelationStage stage) {
        // The switch has no default, so adding a RelationStage constant stops compilation until it
        // is mapped here.
        return switch (stage) {
            case INITIAL -> RelationshipStage.STRANGER;
            case WARM -> RelationshipStage.FRIEND;
            case CLOSE -> RelationshipStage.CLOSE_FRIEND;
            case DATING -> RelationshipStage.LOVER;
            case MARRIAGE -> RelationshipStage.MARRIED;
        };
    }

    public static Mood toApiMood(MaidMoodData.MoodState state) {
        // The names do not line up one to one; for example, GENERAL maps to SAD and LOVE maps to
        // DELIGHTED. Like toApiStage, this switch must cover every constant to compile.
        return switch (state) {
            case DEPRESSED -> Mood.MISERABLE;
            case GENERAL -> Mood.SAD;
            case NORMAL -> Mood.NEUTRAL;
            case HAPPY -> Mood.HAPPY;
            case LOVE -> Mood.DELIGHTED;
        };
    }
}
