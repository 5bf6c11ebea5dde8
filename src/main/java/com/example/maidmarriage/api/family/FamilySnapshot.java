/*
 * Family id plus member list; nulls are rejected and the members are stored as an unmodifiable
 * copy.
 */
package com.example.maidmarriage.api.family;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Immutable family snapshot.
 */
public record FamilySnapshot(
        UUID familyId,
        List<FamilyMember> members) {
    public FamilySnapshot {
        Objects.requireNonNull(familyId, "familyId");
        members = List.copyOf(Objects.requireNonNull(members, "members"));
    }
}
