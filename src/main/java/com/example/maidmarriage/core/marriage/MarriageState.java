/*
 * Holds the partner and ceremony days of one pair as an immutable value whose stage decides which
 * fields may be set. The constructor normalizes the partner id and checks each stage's field
 * pattern, so every instance, whether built directly or by a factory, is consistent. A couple
 * starts from the dating factory and moves forward only through engage and then marry, and each
 * step returns a new instance.
 */
package com.example.maidmarriage.core.marriage;

import java.util.Objects;
import java.util.Optional;

/**
 * The full romance state of one maid-player pair. The partner is identified
 * by a trimmed, non-empty id.
 */
public record MarriageState(MarriageStage stage, Optional<String> partnerId, long proposalDay, long marriageDay) {
    /**
     * Marks a day not yet reached. It is the only negative day value the constructor accepts.
     */
    public static final long UNSET_DAY = -1L;

    public MarriageState {
        Objects.requireNonNull(stage, "stage");
        // A blank or whitespace-only id becomes empty, so dating("  ") fails the DATING check
        // below with IllegalStateException rather than storing a blank partner.
        partnerId = Objects.requireNonNull(partnerId, "partnerId")
                .map(String::trim)
                .filter(value -> !value.isEmpty());
        // Range errors raise IllegalArgumentException, while stage mismatches below raise
        // IllegalStateException through require.
        if (proposalDay < UNSET_DAY || marriageDay < UNSET_DAY) {
            throw new IllegalArgumentException("day values cannot be below -1");
        }
        switch (stage) {
            case UNATTACHED -> require(partnerId.isEmpty() && proposalDay == UNSET_DAY && marriageDay == UNSET_DAY,
                    "unattached state cannot contain partner or ceremony dates");
            case DATING -> require(partnerId.isPresent() && proposalDay == UNSET_DAY && marriageDay == UNSET_DAY,
                    "dating state requires only a partner");
            case ENGAGED -> require(partnerId.isPresent() && proposalDay >= 0 && marriageDay == UNSET_DAY,
                    "engaged state requires partner and proposal day");
            // A wedding on the proposal day itself is allowed, because equal days pass this check.
            case MARRIED -> require(partnerId.isPresent() && proposalDay >= 0
                            && marriageDay >= proposalDay,
                    "married state requires ordered proposal and marriage days");
        }
    }

    public static MarriageState unattached() {
        return new MarriageState(MarriageStage.UNATTACHED, Optional.empty(), UNSET_DAY, UNSET_DAY);
    }

    public static MarriageState dating(String partnerId) {
        return new MarriageState(MarriageStage.DATING, Optional.of(partnerId), UNSET_DAY, UNSET_DAY);
    }

    /** Moves a dating relationship to engaged on the given proposal day. */
    public MarriageState engage(long day) {
        require(stage == MarriageStage.DATING, "only a dating relationship can become engaged");
        require(day >= 0, "proposal day cannot be negative");
        return new MarriageState(MarriageStage.ENGAGED, partnerId, day, UNSET_DAY);
    }

    public MarriageState marry(long day) {
        require(stage == MarriageStage.ENGAGED, "only an engaged relationship can marry");
        // proposalDay is at least 0 in an ENGAGED state, so this check also keeps the marriage day
        // non-negative; for example, proposal day 10 accepts day 10 or any later day.
        require(day >= proposalDay, "marriage day cannot precede proposal day");
        return new MarriageState(MarriageStage.MARRIED, partnerId, proposalDay, day);
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
