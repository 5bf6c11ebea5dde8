/*
 * Upgrades a string-keyed save-data map one schema version at a time until it reaches
 * SaveDataVersion.CURRENT. The constructor indexes each DataMigration by its source version and
 * rejects any migration that repeats or skips a version. migrateToCurrent can then walk the chain
 * by lookup, passing each migration's output to the next and checking the version that output
 * carries. The migrations also call versionOf to guard their own input.
 */
package com.example.maidmarriage.data.migration;

import com.example.maidmarriage.data.SaveDataVersion;
import com.example.maidmarriage.data.util.DataMaps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MigrationPipeline {
    /**
     * Keyed by sourceVersion; Map.copyOf makes it unmodifiable after construction.
     */
    private final Map<Integer, DataMigration> migrations;

    public MigrationPipeline(List<DataMigration> migrations) {
        Map<Integer, DataMigration> indexed = new LinkedHashMap<>();
        for (DataMigration migration : migrations) {
            // put returns the earlier entry with the same source version, which is how a duplicate
            // is detected.
            DataMigration previous = indexed.put(migration.sourceVersion(), migration);
            if (previous != null) {
                throw new IllegalArgumentException("Duplicate migration for version " + migration.sourceVersion());
            }
            // This rule means each pass of the loop in migrateToCurrent raises the version by
            // exactly one, so the loop ends.
            if (migration.targetVersion() != migration.sourceVersion() + 1) {
                throw new IllegalArgumentException("Migrations must advance exactly one version");
            }
        }
        this.migrations = Map.copyOf(indexed);
    }

    /**
     * Chains LEGACY_2_3 to GROUPED_DOMAINS to CURRENT; list order does not matter because lookup
     * is by version.
     */
    public static MigrationPipeline standard() {
        return new MigrationPipeline(List.of(new V1ToV2Migration(), new V2ToV3Migration()));
    }

    /** Returns a deep copy already transformed to the current version; input data is never mutated. */
    public Map<String, Object> migrateToCurrent(Map<String, ?> source) {
        Map<String, Object> current = DataMaps.mutableDeepCopy(source);
        int version = versionOf(current);
        if (version > SaveDataVersion.CURRENT) {
            throw new DataVersionException("Cannot read future data version " + version
                    + "; current version is " + SaveDataVersion.CURRENT);
        }
        while (version < SaveDataVersion.CURRENT) {
            // If the chain has a gap, the loop stops here instead of running forever.
            DataMigration migration = migrations.get(version);
            if (migration == null) {
                throw new DataVersionException("No migration registered from data version " + version);
            }
            current = migration.migrate(current);
            // Reading the version back from the returned map catches a migration that did not
            // stamp its target version.
            int migratedVersion = versionOf(current);
            if (migratedVersion != migration.targetVersion()) {
                throw new IllegalStateException("Migration " + version + " -> " + migration.targetVersion()
                        + " produced version " + migratedVersion);
            }
            version = migratedVersion;
        }
        return current;
    }

    public static int versionOf(Map<String, ?> source) {
        Object value = source.get("dataVersion");
        // A map without dataVersion counts as the oldest layout, which is the version
        // V1ToV2Migration accepts.
        if (value == null) return SaveDataVersion.LEGACY_2_3;
        if (value instanceof Number number) {
            // intValue truncates, so a stored 2.9 reads as 2; a String such as "2" falls through
            // to the numeric error.
            int version = number.intValue();
            if (version < 1) {
                throw new DataVersionException("Data version is too old: " + version);
            }
            return version;
        }
        throw new DataVersionException("dataVersion must be numeric");
    }
}
