/*
 * Mirrors the relationship state's favorability, confession flag and married flag as a record, and
 * copies them directly in both directions with no checks of its own.
 */
package com.example.maidmarriage.core.dto;

import com.example.maidmarriage.core.relationship.RelationshipState;

public record RelationshipStateDto(
        int favorability,
        boolean confessionCompleted,
        boolean married
) {

    public static RelationshipStateDto fromDomain(RelationshipState state) {
        return new RelationshipStateDto(state.favorability(), state.confessionCompleted(), state.married());
    }

    public RelationshipState toDomain() {
        return new RelationshipState(favorability, confessionCompleted, married);
    }
}
