/*
 * Computes family snapshots on demand from each maid's marriage and lineage data. findByMember
 * builds a role map from the queried maid's own spouse and ancestors, then scans loaded maids that
 * point back at it; merge keeps the higher-priority role when an id is reached twice. findParent
 * reads one maid's lineage, and areFamily reuses findByMember. Nothing is cached, so results
 * depend on which maids are loaded at call time.
 */
package com.example.maidmarriage.api.internal;

import com.example.maidmarriage.api.family.FamilyApi;
import com.example.maidmarriage.api.family.FamilyMember;
import com.example.maidmarriage.api.family.FamilyRole;
import com.example.maidmarriage.api.family.FamilySnapshot;
import com.example.maidmarriage.data.ChildLineageData;
import com.example.maidmarriage.data.ChildStateData;
import com.example.maidmarriage.data.MarriageData;
import com.example.maidmarriage.data.ModTaskData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Builds immutable calculated snapshots from existing maid data.
 */
final class DefaultFamilyApi implements FamilyApi {
    /**
     * Returns empty when no relation is found. Otherwise the member itself is added, the list is
     * sorted, and the family id is derived from the member ids.
     */
    @Override
    public Optional<FamilySnapshot> findByMember(UUID memberId) {
        Objects.requireNonNull(memberId, "memberId");
        Map<UUID, FamilyRole> relations = new LinkedHashMap<>();
        Optional<EntityMaid> queriedMaid = ServerApiAccess.findMaid(memberId);
        // When findMaid finds nothing, the lineage is empty, so relations can come only from the
        // loaded-maid scan.
        Lineage queriedLineage = queriedMaid.map(DefaultFamilyApi::lineage).orElse(Lineage.empty());

        queriedMaid.flatMap(DefaultFamilyApi::spouseId)
                .ifPresent(spouse -> merge(relations, spouse, FamilyRole.PARTNER));
        queriedLineage.mother().ifPresent(parent -> merge(relations, parent, FamilyRole.PARENT));
        queriedLineage.father().ifPresent(parent -> merge(relations, parent, FamilyRole.PARENT));
        queriedLineage.grandParent().ifPresent(parent -> merge(relations, parent, FamilyRole.GUARDIAN));

        // Scan the currently loaded maids for relations pointing at the queried member.
        for (EntityMaid maid : ServerApiAccess.loadedMaids()) {
            UUID maidId = maid.m_20148_();
            spouseId(maid).filter(memberId::equals)
                    .ifPresent(ignored -> merge(relations, maidId, FamilyRole.PARTNER));

            Lineage candidate = lineage(maid);
            // A maid listing the member as a parent is a child. Otherwise it is a sibling if it
            // shares a parent; the member itself is excluded because it shares its own parents.
            if (candidate.parents().contains(memberId)) {
                merge(relations, maidId, FamilyRole.CHILD);
            } else if (!maidId.equals(memberId) && queriedLineage.sharesParent(candidate)) {
                merge(relations, maidId, FamilyRole.SIBLING);
            }
            // A maid naming the member as grandparent is recorded as CHILD as well, independent of
            // the branch above.
            if (candidate.grandParent().filter(memberId::equals).isPresent()) {
                merge(relations, maidId, FamilyRole.CHILD);
            }
        }

        if (relations.isEmpty()) {
            return Optional.empty();
        }
        // selfRole is evaluated even when the member's id is already present, and putIfAbsent then
        // keeps the existing role.
        relations.putIfAbsent(memberId, selfRole(memberId, queriedLineage, relations));
        // Sorting by the UUID string gives an order that does not depend on map insertion order.
        List<FamilyMember> members = relations.entrySet().stream()
                .map(entry -> new FamilyMember(
                        entry.getKey(),
                        entry.getValue(),
                        ServerApiAccess.displayName(entry.getKey())))
                .sorted(Comparator.comparing(member -> member.entityId().toString()))
                .toList();
        return Optional.of(new FamilySnapshot(familyId(members), members));
    }

    /**
     * PARENT yields the mother, falling back to the father; GUARDIAN yields the grandparent; every
     * other role returns empty.
     */
    @Override
    public Optional<FamilyMember> findParent(UUID childId, FamilyRole parentRole) {
        Objects.requireNonNull(childId, "childId");
        Objects.requireNonNull(parentRole, "parentRole");
        Optional<EntityMaid> child = ServerApiAccess.findMaid(childId);
        if (child.isEmpty()) {
            return Optional.empty();
        }
        Lineage lineage = lineage(child.orElseThrow());
        Optional<UUID> parentId = switch (parentRole) {
            case PARENT -> lineage.mother().or(lineage::father);
            case GUARDIAN -> lineage.grandParent();
            default -> Optional.empty();
        };
        return parentId.map(id -> new FamilyMember(id, parentRole, ServerApiAccess.displayName(id)));
    }

    /**
     * A member is always family with itself. Otherwise the second id must appear in the first
     * member's snapshot, so relatives with no direct link, such as a sibling's child, give false.
     */
    @Override
    public boolean areFamily(UUID firstMemberId, UUID secondMemberId) {
        Objects.requireNonNull(firstMemberId, "firstMemberId");
        Objects.requireNonNull(secondMemberId, "secondMemberId");
        if (firstMemberId.equals(secondMemberId)) {
            return true;
        }
        return findByMember(firstMemberId)
                .map(snapshot -> snapshot.members().stream()
                        .anyMatch(member -> member.entityId().equals(secondMemberId)))
                .orElse(false);
    }

    /**
     * Checks roles in order: CHILD if any parent is recorded, PARTNER if a partner relation
     * exists, PARENT if a loaded maid lists the member as a parent, otherwise GUARDIAN. For
     * example, a married maid with children but no recorded parents gets PARTNER.
     */
    private static FamilyRole selfRole(
            UUID memberId,
            Lineage lineage,
            Map<UUID, FamilyRole> relations) {
        if (!lineage.parents().isEmpty()) {
            return FamilyRole.CHILD;
        }
        if (relations.containsValue(FamilyRole.PARTNER)) {
            return FamilyRole.PARTNER;
        }
        boolean hasChildren = ServerApiAccess.loadedMaids().stream()
                .map(DefaultFamilyApi::lineage)
                .anyMatch(candidate -> candidate.parents().contains(memberId));
        return hasChildren ? FamilyRole.PARENT : FamilyRole.GUARDIAN;
    }

    private static void merge(Map<UUID, FamilyRole> relations, UUID id, FamilyRole role) {
        // When an id is reached twice, the higher priority wins and ties keep the existing role.
        // For example, SIBLING (1) followed by CHILD (2) ends as CHILD.
        relations.merge(id, role, (current, candidate) -> priority(candidate) > priority(current)
                ? candidate : current);
    }

    private static int priority(FamilyRole role) {
        return switch (role) {
            case PARENT -> 5;
            case GUARDIAN -> 4;
            case PARTNER -> 3;
            case CHILD -> 2;
            case SIBLING -> 1;
        };
    }

    private static UUID familyId(List<FamilyMember> members) {
        // Joins the sorted UUID strings with ';' and builds a name-based UUID from them, so the id
        // depends only on the set of member ids, not on their roles.
        String seed = members.stream()
                .map(member -> member.entityId().toString())
                .sorted()
                .reduce((left, right) -> left + ";" + right)
                .orElse("");
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }

    private static Optional<UUID> spouseId(EntityMaid maid) {
        // A spouse is reported only when the marriage attachment type exists, the maid has the
        // data, and the record is marked married.
        if (ModTaskData.MARRIAGE_DATA == null) {
            return Optional.empty();
        }
        MarriageData marriage = maid.getData(ModTaskData.MARRIAGE_DATA);
        return marriage != null && marriage.married()
                ? marriage.spouse() : Optional.empty();
    }

    /**
     * Lineage data takes precedence, with mother and father falling back to parentA and parentB.
     * Child-state data fills only a parent that is still missing, and the grandparent comes only
     * from lineage data.
     */
    private static Lineage lineage(EntityMaid maid) {
        Optional<UUID> mother = Optional.empty();
        Optional<UUID> father = Optional.empty();
        Optional<UUID> grandParent = Optional.empty();
        if (ModTaskData.CHILD_LINEAGE_DATA != null) {
            ChildLineageData lineage = maid.getData(ModTaskData.CHILD_LINEAGE_DATA);
            if (lineage != null) {
                mother = lineage.mother().or(lineage::parentA);
                father = lineage.father().or(lineage::parentB);
                grandParent = lineage.grandParent();
            }
        }
        if (ModTaskData.CHILD_STATE_DATA != null) {
            ChildStateData state = maid.getData(ModTaskData.CHILD_STATE_DATA);
            if (state != null) {
                if (mother.isEmpty()) {
                    mother = state.mother();
                }
                if (father.isEmpty()) {
                    father = state.father();
                }
            }
        }
        return new Lineage(mother, father, grandParent);
    }

    private record Lineage(
            Optional<UUID> mother,
            Optional<UUID> father,
            Optional<UUID> grandParent) {
        private static Lineage empty() {
            return new Lineage(Optional.empty(), Optional.empty(), Optional.empty());
        }

        /**
         * If the mother and father are the same id, it appears once.
         */
        private Set<UUID> parents() {
            Set<UUID> result = new LinkedHashSet<>();
            mother.ifPresent(result::add);
            father.ifPresent(result::add);
            return Set.copyOf(result);
        }

        /**
         * Returns true only if at least one parent id is shared; a lineage with no recorded
         * parents never shares one.
         */
        private boolean sharesParent(Lineage other) {
            Set<UUID> own = parents();
            if (own.isEmpty()) {
                return false;
            }
            List<UUID> shared = new ArrayList<>(other.parents());
            shared.retainAll(own);
            return !shared.isEmpty();
        }
    }
}
