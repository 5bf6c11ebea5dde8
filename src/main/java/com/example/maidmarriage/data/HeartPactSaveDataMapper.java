/*
 * Converts between the plain map form of heart-pact save data and HeartPactSaveData. read first
 * passes the source through the MigrationPipeline. It then takes each section and each story
 * session out of the migrated map, filling in defaults for missing session fields. write does the
 * reverse with the same keys and stamps the current data version.
 */
package com.example.maidmarriage.data;

import com.example.maidmarriage.data.migration.MigrationPipeline;
import com.example.maidmarriage.data.model.HeartPactSaveData;
import com.example.maidmarriage.data.model.StorySessionSaveData;
import com.example.maidmarriage.data.util.DataMaps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads heart-pact data of any version (migrating it to version 3) and writes it as a version-3 map. */
public final class HeartPactSaveDataMapper {
    /**
     * Runs on every read, before any field is taken out of the map.
     */
    private final MigrationPipeline migrations;

    private HeartPactSaveDataMapper(MigrationPipeline migrations) {
        this.migrations = migrations;
    }

    public static HeartPactSaveDataMapper standard() {
        return new HeartPactSaveDataMapper(MigrationPipeline.standard());
    }

    public HeartPactSaveData read(Map<String, Object> source) {
        // Migrating first means every key below is read from the version-3 layout, whatever
        // version the source had.
        Map<String, Object> current = migrations.migrateToCurrent(source);
        List<StorySessionSaveData> sessions = new ArrayList<>();
        for (Object raw : DataMaps.list(current.get("storySessions"), "storySessions")) {
            Map<String, Object> session = DataMaps.map(raw, "story session");
            // Missing session fields fall back to defaults: an empty session id, null player and
            // maid ids, an unknown scene, instruction 0, ACTIVE status and expiry tick 0.
            sessions.add(new StorySessionSaveData(
                    DataMaps.string(session, "sessionId", ""),
                    DataMaps.string(session, "playerId", null),
                    DataMaps.string(session, "maidId", null),
                    DataMaps.string(session, "sceneId", "maidmarriage:unknown"),
                    DataMaps.integer(session, "instructionIndex", 0),
                    DataMaps.list(session.get("callStack"), "story call stack"),
                    DataMaps.map(session.get("variables"), "story variables"),
                    DataMaps.string(session, "status", "ACTIVE"),
                    DataMaps.longValue(session, "expiresAtTick", 0L)));
        }
        // The version comes from the migrated map, not from the source.
        return new HeartPactSaveData(
                MigrationPipeline.versionOf(current),
                DataMaps.map(current.get("relationship"), "relationship"),
                DataMaps.map(current.get("mood"), "mood"),
                DataMaps.map(current.get("fatigue"), "fatigue"),
                DataMaps.map(current.get("marriage"), "marriage"),
                DataMaps.map(current.get("family"), "family"),
                List.copyOf(sessions),
                DataMaps.map(current.get("extensions"), "extensions"));
    }

    public Map<String, Object> write(HeartPactSaveData data) {
        List<Object> sessions = new ArrayList<>();
        for (StorySessionSaveData session : data.storySessions()) {
            // LinkedHashMap keeps the keys in a fixed order; they are the same keys that read
            // looks for.
            Map<String, Object> encoded = new LinkedHashMap<>();
            encoded.put("sessionId", session.sessionId());
            encoded.put("playerId", session.playerId());
            encoded.put("maidId", session.maidId());
            encoded.put("sceneId", session.sceneId());
            encoded.put("instructionIndex", session.instructionIndex());
            encoded.put("callStack", session.callStack());
            encoded.put("variables", session.variables());
            encoded.put("status", session.status());
            encoded.put("expiresAtTick", session.expiresAtTick());
            sessions.add(encoded);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        // The map is always stamped with the current version rather than the version held in data,
        // since the layout written here is the current one.
        result.put("dataVersion", SaveDataVersion.CURRENT);
        result.put("relationship", data.relationship());
        result.put("mood", data.mood());
        result.put("fatigue", data.fatigue());
        result.put("marriage", data.marriage());
        result.put("family", data.family());
        result.put("storySessions", sessions);
        result.put("extensions", data.extensions());
        return result;
    }
}
