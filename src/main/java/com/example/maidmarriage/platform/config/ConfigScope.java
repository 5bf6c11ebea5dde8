package com.example.maidmarriage.platform.config;

/** Scope a configuration value belongs to. */
public enum ConfigScope {
    CLIENT,
    SERVER,
    COMMON
}
