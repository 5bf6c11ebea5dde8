/*
 * Checks the stored version and the payload's embedded dataVersion, writes the stored version into
 * a copy of the payload, then runs the pipeline to the current version. A stored version below 1,
 * or an embedded dataVersion that is non-numeric or differs, raises DataVersionException.
 */
package com.example.maidmarriage.data.migration;

import com.example.maidmarriage.data.util.DataMaps;

import java.util.Map;
import java.util.Objects;

/**
 * Applies the authoritative version from the storage envelope before running the versioned
 * migration chain. An embedded dataVersion must match the stored version.
 */
public final class StoredDataMigrator {
    private final MigrationPipeline pipeline;

    public StoredDataMigrator(MigrationPipeline pipeline) {
        this.pipeline = Objects.requireNonNull(pipeline, "pipeline");
    }

    public static StoredDataMigrator standard() {
        return new StoredDataMigrator(MigrationPipeline.standard());
    }

    public Map<String, Object> migrate(int storedVersion, Map<String, ?> payload) {
        if (storedVersion < 1) {
            throw new DataVersionException("Data version is too old: " + storedVersion);
        }
        Map<String, Object> versioned = DataMaps.mutableDeepCopy(Objects.requireNonNull(payload, "payload"));
        Object embeddedVersion = versioned.get("dataVersion");
        // An absent dataVersion passes; the string "3" fails. The value is truncated by intValue,
        // so an embedded 3.7 against stored 3 passes.
        if (embeddedVersion != null && (!(embeddedVersion instanceof Number number)
                || number.intValue() != storedVersion)) {
            throw new DataVersionException("Stored version " + storedVersion
                    + " does not match payload dataVersion " + embeddedVersion);
        }
        // Fills an absent dataVersion and replaces a passing value such as 3.7 with the Integer
        // stored version.
        versioned.put("dataVersion", storedVersion);
        return pipeline.migrateToCurrent(versioned);
    }
}
