/*
 * Declares one migration step: a version pair and a map transformation.
 */
package com.example.maidmarriage.data.migration;

import java.util.Map;

public interface DataMigration {
    int sourceVersion();

    int targetVersion();

    Map<String, Object> migrate(Map<String, Object> source);
}
