/*
 * Turns the single family section and the single storySession of GROUPED_DOMAINS data into lists,
 * stamped with CURRENT. relationship, mood, fatigue and marriage pass through DataMaps.map with
 * their shape unchanged, and legacy is renamed extensions. No other top-level key is copied.
 */
package com.example.maidmarriage.data.migration;

import com.example.maidmarriage.data.SaveDataVersion;
import com.example.maidmarriage.data.util.DataMaps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Converts the v2 family and story sections into schema v3 collections. */
public final class V2ToV3Migration implements DataMigration {
    @Override public int sourceVersion() { return SaveDataVersion.GROUPED_DOMAINS; }
    @Override public int targetVersion() { return SaveDataVersion.CURRENT; }

    @Override
    public Map<String, Object> migrate(Map<String, Object> source) {
        if (MigrationPipeline.versionOf(source) != sourceVersion()) {
            throw new IllegalArgumentException("V2ToV3Migration requires version 2 data");
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("dataVersion", targetVersion());
        result.put("relationship", DataMaps.map(source.get("relationship"), "relationship"));
        result.put("mood", DataMaps.map(source.get("mood"), "mood"));
        result.put("fatigue", DataMaps.map(source.get("fatigue"), "fatigue"));
        result.put("marriage", DataMaps.map(source.get("marriage"), "marriage"));

        Map<String, Object> family = DataMaps.map(source.get("family"), "family");
        List<Object> members = new ArrayList<>();
        // A family whose memberId is null, which V1ToV2Migration writes when there was no child
        // uuid, gives an empty members list rather than a member with no id.
        if (family.get("memberId") != null) members.add(family);
        result.put("family", Map.of("members", members));

        Map<String, Object> storySession = DataMaps.map(source.get("storySession"), "storySession");
        // An empty section, such as the Map.of() that V1ToV2Migration writes without a session id,
        // becomes List.of(). Otherwise the section becomes a one-element list.
        result.put("storySessions", storySession.isEmpty() ? List.of() : List.of(storySession));
        result.put("extensions", DataMaps.map(source.get("legacy"), "legacy"));
        return result;
    }
}
