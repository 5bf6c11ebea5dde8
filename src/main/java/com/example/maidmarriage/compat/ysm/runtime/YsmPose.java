/*
 * Named set of rotations keyed by bone role; both parts are required, and `Map.copyOf` freezes the
 * rotations and rejects null roles or rotations.
 */
package com.example.maidmarriage.compat.ysm.runtime;

import java.util.Map;
import java.util.Objects;

public record YsmPose(String id, Map<BoneRole, EulerRotation> rotations) {
	public YsmPose {
		Objects.requireNonNull(id, "id");
		Objects.requireNonNull(rotations, "rotations");
		rotations = Map.copyOf(rotations);
	}
}
