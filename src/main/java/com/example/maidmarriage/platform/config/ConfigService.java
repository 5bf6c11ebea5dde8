/*
 * Typed get and set keyed by ConfigKey, plus a snapshot and a save for each scope;
 * ForgeConfigService supplies it on Forge.
 */
package com.example.maidmarriage.platform.config;

import java.util.Map;

/** Cross-loader facade for typed configuration values. */
public interface ConfigService {
    <T> T get(ConfigKey<T> key);

    <T> void set(ConfigKey<T> key, T value);

    Map<ConfigKey<?>, Object> snapshot(ConfigScope scope);

    void save(ConfigScope scope);
}
