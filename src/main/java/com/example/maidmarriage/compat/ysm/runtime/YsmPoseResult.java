/*
 * Outcome of applying rotations: a status, the count of bones set, the roles that found no bone,
 * and a detail string.
 */
package com.example.maidmarriage.compat.ysm.runtime;

import java.util.Set;

public record YsmPoseResult(
		Status status,
		int appliedBones,
		Set<BoneRole> missingRoles,
		String detail) {
	public enum Status {
		APPLIED,
		PARTIAL,
		NO_MATCHING_BONES,
		REFLECTION_FAILURE
	}

	public YsmPoseResult {
		// `Set.copyOf` makes the roles immutable and throws on a null set; detail becomes "" when
		// null.
		missingRoles = Set.copyOf(missingRoles);
		detail = detail == null ? "" : detail;
	}
}
