package com.example.maidmarriage.api.family;

import java.util.Objects;
import java.util.UUID;

/**
 * Family member view independent of Forge synchronized data components.
 */
public record FamilyMember(
        UUID entityId,
        FamilyRole role,
        String displayName) {
    public FamilyMember {
        Objects.requireNonNull(entityId, "entityId");
        Objects.requireNonNull(role, "role");
        displayName = Objects.requireNonNull(displayName, "displayName");
    }
}
