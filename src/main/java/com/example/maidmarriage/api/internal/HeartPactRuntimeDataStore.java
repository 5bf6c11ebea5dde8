/*
 * Keeps one save record per player in platform player data and converts it to and from maps of
 * ApiValue through RuntimeCodec and the shared mapper. The first call to ensureLegacyImported for
 * a player gathers the old per-maid tags, player tags and attachments into a flat map, turns it
 * into a record with the mapper and stamps import markers into its extensions so the import runs
 * only once. Story sessions are then added, replaced or removed in that record's session list,
 * while every other section is carried over unchanged by copyWith. The constructor registers the
 * key, which the platform needs before any read or write.
 */
package com.example.maidmarriage.api.internal;

import com.example.maidmarriage.api.ApiValue;
import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.api.story.StorySessionSnapshot;
import com.example.maidmarriage.compat.MaidRelationshipManager;
import com.example.maidmarriage.data.ChildLineageData;
import com.example.maidmarriage.data.ChildStateData;
import com.example.maidmarriage.data.HeartPactSaveDataMapper;
import com.example.maidmarriage.data.MaidMoodData;
import com.example.maidmarriage.data.MarriageData;
import com.example.maidmarriage.data.ModTaskData;
import com.example.maidmarriage.data.RelationshipProgressData;
import com.example.maidmarriage.data.SaveDataVersion;
import com.example.maidmarriage.data.model.HeartPactSaveData;
import com.example.maidmarriage.data.model.StorySessionSaveData;
import com.example.maidmarriage.platform.PlatformServices;
import com.example.maidmarriage.platform.persistence.DataCodec;
import com.example.maidmarriage.platform.persistence.DataKey;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

final class HeartPactRuntimeDataStore {
    static final NamespacedId DATA_ID = NamespacedId.parse("maidmarriage:heart_pact");
    private static final String IMPORT_MARKER = "maidmarriage.runtime_imported";
    private static final String IMPORTED_MAID = "maidmarriage.runtime_maid_id";
    /**
     * Every read and write goes through this key, which pairs the record class with the current
     * save version, HeartPactSaveData::empty as its factory and the codec below.
     */
    private static final DataKey<HeartPactSaveData> DATA_KEY = new DataKey<>(
            DATA_ID,
            SaveDataVersion.CURRENT,
            HeartPactSaveData.class,
            HeartPactSaveData::empty,
            new RuntimeCodec());

    private final PlatformServices platform;
    private final HeartPactSaveDataMapper mapper = HeartPactSaveDataMapper.standard();

    /**
     * Registering here ties the key to the platform before any other method can reach it, so a
     * store must be built before any player data is read.
     */
    HeartPactRuntimeDataStore(PlatformServices platform) {
        this.platform = Objects.requireNonNull(platform, "platform");
        platform.playerData().register(DATA_KEY);
    }

    HeartPactSaveData read(UUID playerId) {
        return this.platform.playerData().get(playerId, DATA_KEY);
    }

    /**
     * The marker check uses Boolean.TRUE.equals, so a missing, null or non-boolean marker all
     * count as not yet imported. Once the marker is set, later calls return the stored record
     * untouched, even when a different maid is passed. The import builds a new record from legacy
     * data only, so any story sessions already in the stored record are replaced by those the
     * mapper produced.
     */
    HeartPactSaveData ensureLegacyImported(ServerPlayer player, EntityMaid maid) {
        HeartPactSaveData current = read(player.m_20148_());
        if (Boolean.TRUE.equals(current.extensions().get(IMPORT_MARKER))) {
            return current;
        }

        Map<String, Object> legacy = collectLegacyData(player, maid);
        HeartPactSaveData imported = this.mapper.read(legacy);
        // Both markers are written into a fresh copy of the extensions, so they are present
        // whether or not the mapper carried them over from the legacy map.
        Map<String, Object> extensions = new LinkedHashMap<>(imported.extensions());
        extensions.put(IMPORT_MARKER, true);
        extensions.put(IMPORTED_MAID, maid.m_20148_().toString());
        HeartPactSaveData marked = copyWith(imported, imported.storySessions(), extensions);
        this.platform.playerData().set(player.m_20148_(), DATA_KEY, marked);
        return marked;
    }

    /**
     * Acts as an upsert keyed by the session id string: a matching entry is removed and the new
     * one is appended, so an updated session moves to the end of the list. The instruction index
     * comes from the pointer text, so "intro#12" is stored as 12.
     */
    void saveStorySession(StorySessionSnapshot snapshot, String status, long expiresAtTick) {
        HeartPactSaveData current = read(snapshot.playerId());
        List<StorySessionSaveData> sessions = new ArrayList<>(current.storySessions());
        sessions.removeIf(session -> session.sessionId().equals(snapshot.sessionId().value().toString()));
        sessions.add(new StorySessionSaveData(
                snapshot.sessionId().value().toString(),
                snapshot.playerId().toString(),
                snapshot.maidId().toString(),
                snapshot.sceneId().toString(),
                parseInstructionIndex(snapshot.instructionPointer()),
                List.of(),
                plainMap(snapshot.publicVariables()),
                status,
                expiresAtTick));
        // Extensions are written back as read, so the import markers survive every session save.
        this.platform.playerData().set(snapshot.playerId(), DATA_KEY, copyWith(current, sessions, current.extensions()));
    }

    /**
     * Sessions are compared as strings against sessionId.toString(), the same form
     * saveStorySession stores.
     */
    void removeStorySession(UUID playerId, UUID sessionId) {
        HeartPactSaveData current = read(playerId);
        List<StorySessionSaveData> sessions = current.storySessions().stream()
                .filter(session -> !session.sessionId().equals(sessionId.toString()))
                .toList();
        // The record is written back only when the filter dropped something, so removing an
        // unknown session leaves player data untouched.
        if (sessions.size() != current.storySessions().size()) {
            this.platform.playerData().set(playerId, DATA_KEY, copyWith(current, sessions, current.extensions()));
        }
    }

    /**
     * Keys keep the old tag names so the mapper can read them. Player story tags are copied before
     * the maid's, so when both hold the same key the maid's value wins.
     */
    private Map<String, Object> collectLegacyData(ServerPlayer player, EntityMaid maid) {
        Map<String, Object> legacy = new LinkedHashMap<>();
        legacy.put("favorability", maid.getFavorability());
        legacy.put("relationship_stage", MaidRelationshipManager.resolveStage(maid).name());
        copyLong(maid.getPersistentData(), legacy, "maidmarriage_morning_kiss_interaction_day");
        copyLong(maid.getPersistentData(), legacy, "maidmarriage_work_fatigue_ticks");
        copyInt(maid.getPersistentData(), legacy, "maidmarriage_work_streak_units");
        copyLong(maid.getPersistentData(), legacy, "maidmarriage_rest_recover_ticks");
        copyLong(maid.getPersistentData(), legacy, "maidmarriage_boundary_pet_window_until");
        copyInt(maid.getPersistentData(), legacy, "maidmarriage_boundary_pet_count");
        copyString(maid.getPersistentData(), legacy, "maidmarriage_child_loss_grief_child_name");
        copyLong(maid.getPersistentData(), legacy, "maidmarriage_marriage_proposal_game_time");
        copyUuid(maid.getPersistentData(), legacy, "maidmarriage_primary_maid");
        copyStoryTags(player.getPersistentData(), legacy);
        copyStoryTags(maid.getPersistentData(), legacy);

        // Each attachment type is checked for null before use, and a section whose attachment is
        // missing simply adds no keys.
        if (ModTaskData.RELATIONSHIP_PROGRESS_DATA != null) {
            RelationshipProgressData relationship = maid.getData(ModTaskData.RELATIONSHIP_PROGRESS_DATA);
            if (relationship != null) {
                legacy.put("confession_completed", relationship.confessionCompleted());
            }
        }
        if (ModTaskData.MOOD_DATA != null) {
            MaidMoodData mood = maid.getData(ModTaskData.MOOD_DATA);
            if (mood != null) {
                legacy.put("mood_value", mood.moodValue());
                legacy.put("mood_day", mood.moodDay());
                legacy.put("last_interaction_day", mood.lastInteractionDay());
                legacy.put("child_loss_grief", mood.childLossGrief());
            }
        }
        if (ModTaskData.MARRIAGE_DATA != null) {
            MarriageData marriage = maid.getData(ModTaskData.MARRIAGE_DATA);
            if (marriage != null) {
                legacy.put("married", marriage.married());
                // The spouse key is written only when a spouse is present, while the married flag
                // and time are always written.
                marriage.spouse().ifPresent(id -> legacy.put("spouse", id.toString()));
                legacy.put("married_game_time", marriage.marriedGameTime());
            }
        }
        collectFamily(maid, legacy);
        // The markers also go into the legacy map, so the mapper sees the same values that are
        // then forced into the extensions.
        legacy.put(IMPORT_MARKER, true);
        legacy.put(IMPORTED_MAID, maid.m_20148_().toString());
        return legacy;
    }

    /**
     * Writes nothing when neither attachment is found; otherwise the maid's own UUID becomes the
     * child id. Lineage values are written first and state values use putIfAbsent, so for mother,
     * father and name the lineage wins when both hold one.
     */
    private static void collectFamily(EntityMaid maid, Map<String, Object> legacy) {
        ChildLineageData lineage = ModTaskData.CHILD_LINEAGE_DATA == null
                ? null
                : maid.getData(ModTaskData.CHILD_LINEAGE_DATA);
        ChildStateData state = ModTaskData.CHILD_STATE_DATA == null
                ? null
                : maid.getData(ModTaskData.CHILD_STATE_DATA);
        if (lineage == null && state == null) {
            return;
        }

        legacy.put("maidmarriage_child_uuid", maid.m_20148_().toString());
        if (lineage != null) {
            legacy.put("maidmarriage_born_maid", lineage.bornMaid());
            lineage.mother().ifPresent(id -> legacy.put("maidmarriage_mother_uuid", id.toString()));
            lineage.father().ifPresent(id -> legacy.put("maidmarriage_father_uuid", id.toString()));
            lineage.grandParent().ifPresent(id -> legacy.put("maidmarriage_grand_parent_uuid", id.toString()));
            lineage.customNameJson().ifPresent(name -> legacy.put("maidmarriage_child_name_json", name));
        }
        if (state != null) {
            legacy.put("maidmarriage_child_growth_ticks", state.growthTicks());
            legacy.put("maidmarriage_child_growth_stage", state.growthStage());
            legacy.put("maidmarriage_child_name_confirmed", state.childNameConfirmed());
            state.mother().ifPresent(id -> legacy.putIfAbsent("maidmarriage_mother_uuid", id.toString()));
            state.father().ifPresent(id -> legacy.putIfAbsent("maidmarriage_father_uuid", id.toString()));
            state.customNameJson().ifPresent(name -> legacy.putIfAbsent("maidmarriage_child_name_json", name));
        }
    }

    /**
     * Rebuilds the record from the source's version, relationship, mood, fatigue, marriage and
     * family sections, swapping in only the given sessions and extensions.
     */
    private static HeartPactSaveData copyWith(
            HeartPactSaveData source,
            List<StorySessionSaveData> sessions,
            Map<String, Object> extensions) {
        return new HeartPactSaveData(
                source.dataVersion(),
                source.relationship(),
                source.mood(),
                source.fatigue(),
                source.marriage(),
                source.family(),
                sessions,
                extensions);
    }

    /**
     * Used for both player and maid tags, so the same seven story keys can come from either
     * source.
     */
    private static void copyStoryTags(CompoundTag source, Map<String, Object> target) {
        copyString(source, target, "maidmarriage_story_session_id");
        copyUuid(source, target, "maidmarriage_story_player_uuid");
        copyUuid(source, target, "maidmarriage_story_maid_uuid");
        copyString(source, target, "maidmarriage_story_scene");
        copyInt(source, target, "maidmarriage_story_instruction");
        copyString(source, target, "maidmarriage_story_status");
        copyLong(source, target, "maidmarriage_story_expires_at");
    }

    /**
     * Each copy helper writes a key only when its tag check passes, so keys that fail it are left
     * out of the map rather than given a default value.
     */
    private static void copyInt(CompoundTag source, Map<String, Object> target, String key) {
        if (source.m_128441_(key)) {
            target.put(key, source.m_128451_(key));
        }
    }

    private static void copyLong(CompoundTag source, Map<String, Object> target, String key) {
        if (source.m_128441_(key)) {
            target.put(key, source.m_128454_(key));
        }
    }

    private static void copyString(CompoundTag source, Map<String, Object> target, String key) {
        if (source.m_128441_(key)) {
            target.put(key, source.m_128461_(key));
        }
    }

    /**
     * Uses its own presence check and stores the result as its string form, so the map holds only
     * plain values.
     */
    private static void copyUuid(CompoundTag source, Map<String, Object> target, String key) {
        if (source.m_128403_(key)) {
            target.put(key, source.m_128342_(key).toString());
        }
    }

    // The instruction index follows the last '#' in the pointer; anything unparsable maps to 0.
    private static int parseInstructionIndex(String pointer) {
        // For example "a#b#7" gives 7, "intro#" ends at the separator and gives 0, "x#-3" gives
        // -3, and a number too large for an int throws and gives 0.
        int separator = pointer.lastIndexOf('#');
        if (separator < 0 || separator == pointer.length() - 1) {
            return 0;
        }
        try {
            return Integer.parseInt(pointer.substring(separator + 1));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * The LinkedHashMap keeps the key order of the input map.
     */
    private static Map<String, Object> plainMap(Map<String, ApiValue> values) {
        Map<String, Object> result = new LinkedHashMap<>();
        values.forEach((key, value) -> result.put(key, plainValue(value)));
        return result;
    }

    /**
     * Unwraps each ApiValue into a plain Java value: ids become their string form, lists are
     * unwrapped element by element, and any value that matches none of the earlier cases is
     * treated as a MapValue and unwrapped recursively through plainMap.
     */
    private static Object plainValue(ApiValue value) {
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
            return listValue.values().stream().map(HeartPactRuntimeDataStore::plainValue).toList();
        }
        return plainMap(((ApiValue.MapValue) value).values());
    }

    /**
     * Holds its own mapper, so encoding and decoding do not depend on any store instance.
     */
    private static final class RuntimeCodec implements DataCodec<HeartPactSaveData> {
        private final HeartPactSaveDataMapper mapper = HeartPactSaveDataMapper.standard();

        @Override
        public Map<String, ApiValue> encode(HeartPactSaveData value) {
            // The mapper flattens the record into a plain map, and apiMap then wraps each value.
            return apiMap(this.mapper.write(value));
        }

        @Override
        public HeartPactSaveData decode(Map<String, ApiValue> encoded) {
            // Decoding runs the reverse path: ApiValue map to plain map, then the mapper builds
            // the record.
            return this.mapper.read(plainMap(encoded));
        }

        /**
         * Entries whose value converts to null are dropped, and the result is an unmodifiable
         * copy.
         */
        private static Map<String, ApiValue> apiMap(Map<String, ?> values) {
            Map<String, ApiValue> result = new LinkedHashMap<>();
            values.forEach((key, value) -> {
                ApiValue encoded = apiValue(value);
                if (encoded != null) {
                    result.put(key, encoded);
                }
            });
            return Map.copyOf(result);
        }

        /**
         * Byte, Short, Integer and Long all widen to a long IntegerValue, while any other Number,
         * such as a Float or Double, becomes a DecimalValue. Map keys are turned into strings,
         * null list elements are filtered out, and any other object is stored as its string form,
         * so a UUID ends up as a StringValue.
         */
        private static ApiValue apiValue(Object value) {
            if (value == null) {
                return null;
            }
            if (value instanceof String string) {
                return new ApiValue.StringValue(string);
            }
            if (value instanceof Boolean bool) {
                return new ApiValue.BooleanValue(bool);
            }
            if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
                return new ApiValue.IntegerValue(((Number) value).longValue());
            }
            if (value instanceof Number number) {
                return new ApiValue.DecimalValue(number.doubleValue());
            }
            if (value instanceof Map<?, ?> map) {
                Map<String, Object> strings = new LinkedHashMap<>();
                map.forEach((key, nested) -> strings.put(String.valueOf(key), nested));
                return new ApiValue.MapValue(apiMap(strings));
            }
            if (value instanceof List<?> list) {
                List<ApiValue> encoded = list.stream().map(RuntimeCodec::apiValue).filter(Objects::nonNull).toList();
                return new ApiValue.ListValue(encoded);
            }
            return new ApiValue.StringValue(String.valueOf(value));
        }
    }
}
