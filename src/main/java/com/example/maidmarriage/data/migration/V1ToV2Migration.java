/*
 * Rebuilds the flat, prefixed keys of the oldest layout into the sections relationship, mood,
 * fatigue, marriage, family and storySession, stamped with GROUPED_DOMAINS. Each section helper
 * reads its keys through DataMaps, passing a fixed fallback, and stores them under new camel-case
 * names, so the source is only read. Any key not in KNOWN_KEYS is carried into a legacy section,
 * which V2ToV3Migration later renames to extensions.
 */
package com.example.maidmarriage.data.migration;

import com.example.maidmarriage.data.SaveDataVersion;
import com.example.maidmarriage.data.util.DataMaps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Converts the flat version 1 schema into top-level sections.
 * Existing values keep the same meaning and defaults.
 */
public final class V1ToV2Migration implements DataMigration {
    /**
     * Lists every key a section helper reads, plus dataVersion. A key that is read but not listed
     * would also be copied into legacy, and a key that is listed but not read would be dropped.
     */
    private static final Set<String> KNOWN_KEYS = Set.of(
            "dataVersion",
            "favorability", "relationship_stage", "confession_completed",
            "maidmarriage_morning_kiss_interaction_day",
            "mood_value", "mood_day", "last_interaction_day",
            "child_loss_grief", "maidmarriage_child_loss_grief_child_name",
            "maidmarriage_work_fatigue_ticks", "maidmarriage_work_streak_units", "maidmarriage_rest_recover_ticks",
            "maidmarriage_boundary_pet_window_until", "maidmarriage_boundary_pet_count",
            "married", "spouse", "married_game_time",
            "maidmarriage_marriage_proposal_game_time", "maidmarriage_primary_maid",
            "maidmarriage_child_uuid", "maidmarriage_mother_uuid", "maidmarriage_father_uuid",
            "maidmarriage_grand_parent_uuid", "maidmarriage_born_maid", "maidmarriage_child_growth_ticks",
            "maidmarriage_child_growth_stage", "maidmarriage_child_name_confirmed",
            "maidmarriage_child_name_json",
            "maidmarriage_story_session_id", "maidmarriage_story_player_uuid",
            "maidmarriage_story_maid_uuid",
            "maidmarriage_story_scene", "maidmarriage_story_instruction", "maidmarriage_story_call_stack",
            "maidmarriage_story_variables", "maidmarriage_story_status", "maidmarriage_story_expires_at");

    @Override public int sourceVersion() { return SaveDataVersion.LEGACY_2_3; }
    @Override public int targetVersion() { return SaveDataVersion.GROUPED_DOMAINS; }

    @Override
    public Map<String, Object> migrate(Map<String, Object> source) {
        // Uses the pipeline's versionOf, so a map with no dataVersion counts as LEGACY_2_3 and
        // passes. A direct call with newer data fails here, before any conversion.
        if (MigrationPipeline.versionOf(source) != sourceVersion()) {
            throw new IllegalArgumentException("V1ToV2Migration requires version 1 data");
        }
        // dataVersion is written first with the target version, and the pipeline reads it back to
        // confirm the step.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("dataVersion", targetVersion());
        result.put("relationship", relationship(source));
        result.put("mood", mood(source));
        result.put("fatigue", fatigue(source));
        result.put("marriage", marriage(source));
        result.put("family", family(source));
        result.put("storySession", storySession(source));

        Map<String, Object> legacy = new LinkedHashMap<>();
        // Unrecognised keys are copied with DataMaps.mutableDeepCopyValue, so nothing unknown is
        // lost in the reshaping.
        source.forEach((key, value) -> {
            if (!KNOWN_KEYS.contains(key)) legacy.put(key, DataMaps.mutableDeepCopyValue(value));
        });
        // legacy is always present, and it is empty when every source key was known.
        result.put("legacy", legacy);
        return result;
    }

    /**
     * Fallbacks are favorability 0, stage STRANGER and no confession, with -1 for both day fields.
     */
    private static Map<String, Object> relationship(Map<String, Object> source) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("favorability",
                DataMaps.integer(source, "favorability", 0));
        result.put("stage",
                DataMaps.string(source, "relationship_stage", "STRANGER"));
        result.put("confessionCompleted",
                DataMaps.bool(source, "confession_completed", false));
        // last_interaction_day is read twice, here and again as mood.lastMeaningfulInteractionDay,
        // so both sections start with the same value.
        result.put("lastInteractionDay",
                DataMaps.longValue(source, "last_interaction_day", -1L));
        result.put("lastMorningKissAttemptDay",
                DataMaps.longValue(source, "maidmarriage_morning_kiss_interaction_day", -1L));
        return result;
    }

    private static Map<String, Object> mood(Map<String, Object> source) {
        Map<String, Object> result = new LinkedHashMap<>();
        // A missing mood_value starts at 12, not 0.
        result.put("value",
                DataMaps.integer(source, "mood_value", 12));
        result.put("rolledDay", DataMaps.longValue(source, "mood_day", -1L));
        result.put("lastMeaningfulInteractionDay",
                DataMaps.longValue(source, "last_interaction_day", -1L));
        result.put("childLossGrief",
                DataMaps.bool(source, "child_loss_grief", false));
        result.put("childLossGriefChildName",
                DataMaps.string(source, "maidmarriage_child_loss_grief_child_name", null));
        return result;
    }

    /**
     * Every fatigue counter and the pet window fall back to 0, unlike the day fields elsewhere,
     * which use -1.
     */
    private static Map<String, Object> fatigue(Map<String, Object> source) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("workTicks",
                DataMaps.longValue(source, "maidmarriage_work_fatigue_ticks", 0L));
        result.put("workStreakUnits",
                DataMaps.integer(source, "maidmarriage_work_streak_units", 0));
        result.put("restRecoverTicks",
                DataMaps.longValue(source, "maidmarriage_rest_recover_ticks", 0L));
        result.put("petWindowUntilTick",
                DataMaps.longValue(source, "maidmarriage_boundary_pet_window_until", 0L));
        result.put("petCount",
                DataMaps.integer(source, "maidmarriage_boundary_pet_count", 0));
        return result;
    }

    private static Map<String, Object> marriage(Map<String, Object> source) {
        // The married flag becomes a stage name: true gives MARRIED, and false or missing gives
        // UNATTACHED. No other stage is produced here.
        boolean married = DataMaps.bool(source, "married", false);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("stage", married ? "MARRIED" : "UNATTACHED");
        result.put("spouseId",
                DataMaps.string(source, "spouse", null));
        result.put("proposalGameTime",
                DataMaps.longValue(source, "maidmarriage_marriage_proposal_game_time", -1L));
        result.put("marriedGameTime",
                DataMaps.longValue(source, "married_game_time", -1L));
        result.put("primaryMaidId",
                DataMaps.string(source, "maidmarriage_primary_maid", null));
        return result;
    }

    /**
     * The old child uuid becomes memberId. V2ToV3Migration keeps this section as a family member
     * only when memberId is non-null.
     */
    private static Map<String, Object> family(Map<String, Object> source) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("memberId",
                DataMaps.string(source, "maidmarriage_child_uuid", null));
        result.put("motherId",
                DataMaps.string(source, "maidmarriage_mother_uuid", null));
        result.put("fatherId",
                DataMaps.string(source, "maidmarriage_father_uuid", null));
        result.put("grandParentId",
                DataMaps.string(source, "maidmarriage_grand_parent_uuid", null));
        result.put("bornMaid",
                DataMaps.bool(source, "maidmarriage_born_maid", false));
        result.put("growthTicks",
                DataMaps.longValue(source, "maidmarriage_child_growth_ticks", 0L));
        // Growth stage falls back to INFANT.
        result.put("growthStage",
                DataMaps.string(source, "maidmarriage_child_growth_stage", "INFANT"));
        result.put("nameConfirmed",
                DataMaps.bool(source, "maidmarriage_child_name_confirmed", false));
        result.put("nameJson",
                DataMaps.string(source, "maidmarriage_child_name_json", null));
        return result;
    }

    private static Map<String, Object> storySession(Map<String, Object> source) {
        String sessionId = DataMaps.string(source, "maidmarriage_story_session_id", null);
        // Without a session id the whole section becomes the empty Map.of(). The other story keys
        // go neither here nor into legacy, because they are in KNOWN_KEYS. V2ToV3Migration turns
        // this empty section into an empty storySessions list.
        if (sessionId == null) return Map.of();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("sessionId", sessionId);
        result.put("playerId",
                DataMaps.string(source, "maidmarriage_story_player_uuid", null));
        result.put("maidId",
                DataMaps.string(source, "maidmarriage_story_maid_uuid", null));
        // The fallback scene maidmarriage:unknown and the fallback status ACTIVE apply only when a
        // session id exists.
        result.put("sceneId",
                DataMaps.string(source, "maidmarriage_story_scene", "maidmarriage:unknown"));
        result.put("instructionIndex",
                DataMaps.integer(source, "maidmarriage_story_instruction", 0));
        // callStack and variables go through DataMaps.list and DataMaps.map with a label instead
        // of a fallback, so DataMaps decides how missing or wrongly typed input is handled.
        result.put("callStack",
                DataMaps.list(source.get("maidmarriage_story_call_stack"), "story call stack"));
        result.put("variables",
                DataMaps.map(source.get("maidmarriage_story_variables"), "story variables"));
        result.put("status",
                DataMaps.string(source, "maidmarriage_story_status", "ACTIVE"));
        result.put("expiresAtTick",
                DataMaps.longValue(source, "maidmarriage_story_expires_at", 0L));
        return result;
    }
}
