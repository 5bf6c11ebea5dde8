package com.example.maidmarriage.api.family;

import java.util.Optional;
import java.util.UUID;

/**
 * Read-only family graph operations. Snapshot instances are copies and do not mutate source data.
 */
public interface FamilyApi {
    Optional<FamilySnapshot> findByMember(UUID memberId);

    Optional<FamilyMember> findParent(UUID childId, FamilyRole parentRole);

    boolean areFamily(UUID firstMemberId, UUID secondMemberId);
}
