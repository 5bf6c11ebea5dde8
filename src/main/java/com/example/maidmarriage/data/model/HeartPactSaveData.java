package com.example.maidmarriage.data.model;

import com.example.maidmarriage.data.SaveDataVersion;
import java.util.List;
import java.util.Map;

/**
 * A player's heart-pact data in its current (version 3) shape: the relationship, mood, fatigue, marriage and
 * family sections of the version-3 map, the saved story sessions, and data kept for extensions.
 */
public record HeartPactSaveData(
        int dataVersion,
        Map<String, Object> relationship,
        Map<String, Object> mood,
        Map<String, Object> fatigue,
        Map<String, Object> marriage,
        Map<String, Object> family,
        List<StorySessionSaveData> storySessions,
        Map<String, Object> extensions) {

    /**
     * A fresh record at the current version, with every section and the session list empty.
     */
    public static HeartPactSaveData empty() {
        return new HeartPactSaveData(SaveDataVersion.CURRENT, Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), List.of(), Map.of());
    }
}
