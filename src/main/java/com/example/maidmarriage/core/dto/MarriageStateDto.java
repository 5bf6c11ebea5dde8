/*
 * Flattens the marriage state into a stage name, a nullable partner id and two day numbers, and
 * restores it by looking up the enum name and wrapping the partner in an Optional.
 */
package com.example.maidmarriage.core.dto;

import com.example.maidmarriage.core.marriage.MarriageStage;
import com.example.maidmarriage.core.marriage.MarriageState;

import java.util.Optional;

public record MarriageStateDto(
        String stage,
        String partnerId,
        long proposalDay,
        long marriageDay
) {

    public static MarriageStateDto fromDomain(MarriageState state) {
        return new MarriageStateDto(
                state.stage().name(),
                state.partnerId().orElse(null),
                state.proposalDay(),
                state.marriageDay()
        );
    }

    public MarriageState toDomain() {
        return new MarriageState(
                MarriageStage.valueOf(stage),
                Optional.ofNullable(partnerId),
                proposalDay,
                marriageDay
        );
    }
}
