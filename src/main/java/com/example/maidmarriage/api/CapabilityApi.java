/*
 * Lets callers learn which capabilities a provider offers and at which version; both default
 * methods are built only on the capabilities() map.
 */
package com.example.maidmarriage.api;

import java.util.Map;
import java.util.Optional;

/** Shared capability discovery contract for Public API domains. */
public interface CapabilityApi {
    ApiVersion apiVersion();

    Map<NamespacedId, ApiVersion> capabilities();

    default Optional<ApiVersion> capabilityVersion(NamespacedId capabilityId) {
        return Optional.ofNullable(capabilities().get(capabilityId));
    }

    /**
     * A missing capability gives false; a present one defers to its version's isCompatibleWith
     * check against the required version.
     */
    default boolean supports(NamespacedId capabilityId, ApiVersion requiredVersion) {
        return capabilityVersion(capabilityId)
            .map(version -> version.isCompatibleWith(requiredVersion))
            .orElse(false);
    }
}
