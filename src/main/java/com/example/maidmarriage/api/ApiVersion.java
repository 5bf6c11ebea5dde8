package com.example.maidmarriage.api;

/** Semantic version of the public API, a capability or a message protocol. */
public record ApiVersion(int major, int minor, int patch) {
    public ApiVersion {
        if (major < 0 || minor < 0 || patch < 0) {
            throw new IllegalArgumentException("Version parts cannot be negative");
        }
    }

    /** Same major version and not older than the required one. */
    public boolean isCompatibleWith(ApiVersion required) {
        if (major != required.major) {
            return false;
        }
        if (minor != required.minor) {
            return minor > required.minor;
        }
        return patch >= required.patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
