package com.example.maidmarriage.data.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Tests that a version 1 flat map is reshaped into the version 3 sections, and which versions the
 * migrator refuses.
 */
class StoredDataMigratorTest {
    @Test
    void versionOneMapBecomesVersionThreeSections() {
        Map<String, Object> legacy = new HashMap<>();
        // Stored as a Long but read back as the Integer 140, so migration narrows the type.
        legacy.put("favorability", 140L);
        legacy.put("confession_completed", true);
        legacy.put("mood_value", 20);
        legacy.put("married", true);
        legacy.put("spouse", "player-1");
        legacy.put("maidmarriage_child_uuid", "child-1");
        legacy.put("maidmarriage_story_session_id", "session-1");
        legacy.put("maidmarriage_story_variables", Map.of("asked", true));
        // A key the migrator does not know is kept unchanged under "extensions", not dropped.
        legacy.put("custom_key", List.of(1, 2));

        Map<String, Object> migrated = StoredDataMigrator.standard().migrate(1, legacy);

        assertEquals(3, migrated.get("dataVersion"));
        assertEquals(140, section(migrated, "relationship").get("favorability"));
        assertEquals(true, section(migrated, "relationship").get("confessionCompleted"));
        assertEquals(20, section(migrated, "mood").get("value"));
        assertEquals("MARRIED", section(migrated, "marriage").get("stage"));
        assertEquals("player-1", section(migrated, "marriage").get("spouseId"));
        List<?> members = (List<?>) section(migrated, "family").get("members");
        assertEquals("child-1", ((Map<?, ?>) members.get(0)).get("memberId"));
        List<?> sessions = (List<?>) migrated.get("storySessions");
        assertEquals(Map.of("asked", true), ((Map<?, ?>) sessions.get(0)).get("variables"));
        assertEquals(Map.of("custom_key", List.of(1, 2)), migrated.get("extensions"));
        // The input map still holds 140L, so migrate builds a new map and leaves its argument as
        // it was.
        assertEquals(140L, legacy.get("favorability"));
    }

    @Test
    void futureMismatchedAndMalformedVersionsAreRefused() {
        StoredDataMigrator migrator = StoredDataMigrator.standard();
        // Version 4 is newer than the target 3, so it is refused.
        assertThrows(DataVersionException.class, () -> migrator.migrate(4, Map.of()));
        // The argument says 2 but the map says 1. A disagreement is refused rather than one side
        // being trusted.
        assertThrows(DataVersionException.class, () -> migrator.migrate(2, Map.of("dataVersion", 1)));
        assertThrows(DataVersionException.class, () -> migrator.migrate(0, Map.of()));
        // A value of the wrong type fails with IllegalArgumentException, and the message names the
        // key.
        IllegalArgumentException wrongType = assertThrows(IllegalArgumentException.class,
                () -> migrator.migrate(1, Map.of("favorability", "lots")));
        assertEquals(true, wrongType.getMessage().contains("favorability"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Map<String, Object> data, String name) {
        return (Map<String, Object>) data.get(name);
    }
}
