/*
 * Holds an immutable, insertion-ordered map from text key to string, with lookups that return an
 * Optional or throw. overlay builds a new table in which the given entries replace matching keys
 * and add new ones, leaving the receiver unchanged.
 */
package com.example.maidmarriage.client.dialoguesystem.v2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * One immutable legacy textKey table.
 */
public final class LegacyLocaleTextTable {
    private final Map<String, String> entries;

    public LegacyLocaleTextTable(Map<String, String> entries) {
        // Null values survive the copy; find maps them to an empty Optional, so require throws for
        // such a key.
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    public Map<String, String> entries() {
        return entries;
    }

    public Optional<String> find(String key) {
        return Optional.ofNullable(entries.get(key));
    }

    public String require(String key) {
        return find(key).orElseThrow(() -> new IllegalArgumentException("Missing locale text key: " + key));
    }

    public LegacyLocaleTextTable overlay(Map<String, String> localizedEntries) {
        Map<String, String> merged = new LinkedHashMap<>(entries);
        // A null overlay returns a table with the same entries as this one.
        if (localizedEntries != null) {
            merged.putAll(localizedEntries);
        }
        return new LegacyLocaleTextTable(merged);
    }
}
