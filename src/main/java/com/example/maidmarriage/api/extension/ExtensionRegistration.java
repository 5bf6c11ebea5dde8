/*
 * Bundles a story extension with its ID, version and parameter schema; every component must be
 * non-null, and the registry keys entries by the ID.
 */
package com.example.maidmarriage.api.extension;

import com.example.maidmarriage.api.ApiVersion;
import com.example.maidmarriage.api.NamespacedId;

import java.util.Objects;

public record ExtensionRegistration<T>(
    NamespacedId id,
    ApiVersion version,
    ParameterSchema parameters,
    T extension
) {
    public ExtensionRegistration {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(version, "version");
        Objects.requireNonNull(parameters, "parameters");
        Objects.requireNonNull(extension, "extension");
    }
}
