/*
 * Tests the Forge-backed per-player data service: a value stored under a registered key survives a
 * server restart, and data saved under an older version of a key is migrated when it is read. RAW
 * is a pass-through codec, so the service's ApiValue map comes back unchanged and the migration
 * output can be inspected directly.
 */
package com.example.maidmarriage.platform.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.example.maidmarriage.ConsoleFixture;
import com.example.maidmarriage.api.ApiValue;
import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.platform.forge.persistence.ForgePlayerDataService;
import com.example.maidmarriage.platform.persistence.DataCodec;
import com.example.maidmarriage.platform.persistence.DataKey;

import hostconsole.HostConsole;

import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class ForgePlayerDataServiceTest {
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final DataCodec<Map> RAW = new DataCodec<>() {
        @Override
        public Map<String, ApiValue> encode(Map value) {
            return value;
        }

        @Override
        public Map decode(Map<String, ApiValue> value) {
            return value;
        }
    };

    @Test
    void storedValueSurvivesRestartAndVersionOneHeartPactIsMigrated() {
        HostConsole console = ConsoleFixture.start("join alice");
        UUID alice = console.player("alice").m_20148_();
        ForgePlayerDataService service = new ForgePlayerDataService();
        DataKey<Map> notes = new DataKey<>(NamespacedId.parse("othermod:notes"), 1, Map.class, Map::of, RAW);
        service.register(notes);
        service.set(alice, notes, Map.of("mood", new ApiValue.IntegerValue(4)));

        ConsoleFixture.run(console, "restart");
        assertEquals(Map.of("mood", new ApiValue.IntegerValue(4)), service.get(alice, notes));

        // Builds by hand a version 1 heart pact entry: data_version 1 and a value compound whose
        // favorability entry is typed integer with content 150. It is stored under
        // maidmarriage.heart_pact in the player's maidmarriage_platform_data compound.
        CompoundTag legacy = new CompoundTag();
        legacy.m_128405_("data_version", 1);
        CompoundTag favorability = new CompoundTag();
        favorability.m_128359_("api_type", "integer");
        favorability.m_128356_("content", 150L);
        CompoundTag values = new CompoundTag();
        values.m_128365_("favorability", favorability);
        legacy.m_128365_("value", values);
        CompoundTag root = new CompoundTag();
        root.m_128365_("maidmarriage.heart_pact", legacy);
        console.player("alice").getPersistentData().m_128365_("maidmarriage_platform_data", root);

        // Registering the key at version 3 makes the get below migrate from 1 to 3. Favorability
        // moves into a relationship map, dataVersion becomes 3, and the stored tag's data_version
        // is rewritten to 3.
        DataKey<Map> heartPact = new DataKey<>(NamespacedId.parse("maidmarriage:heart_pact"), 3, Map.class, Map::of, RAW);
        service.register(heartPact);
        Map<String, ApiValue> migrated = service.get(alice, heartPact);
        assertEquals(new ApiValue.IntegerValue(3), migrated.get("dataVersion"));
        ApiValue.MapValue relationship = (ApiValue.MapValue) migrated.get("relationship");
        assertEquals(new ApiValue.IntegerValue(150), relationship.values().get("favorability"));
        assertEquals(3, root.m_128469_("maidmarriage.heart_pact").m_128451_("data_version"));

        // A UUID that belongs to no player on the server throws IllegalStateException rather than
        // returning a value.
        assertThrows(IllegalStateException.class, () -> service.get(new UUID(1, 1), notes));
        console.stop();
    }
}
