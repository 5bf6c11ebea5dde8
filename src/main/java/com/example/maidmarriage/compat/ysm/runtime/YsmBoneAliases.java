/*
 * Maps model bone names to body roles, in both directions. The fixed alias table drives both
 * lookups: forRole reads it by role, and resolve scans every role's aliases to match a bone name
 * while ignoring underscores and letter case.
 */
package com.example.maidmarriage.compat.ysm.runtime;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public final class YsmBoneAliases {
	/**
	 * Built once when the class loads and immutable afterwards; Map.ofEntries would fail at load
	 * if a role were listed twice. Within each list the spellings are alternatives and have no
	 * ranking.
	 */
	private static final Map<BoneRole, List<String>> ALIASES = Map.ofEntries(
			Map.entry(BoneRole.ROOT, List.of("Root", "root")),
			Map.entry(BoneRole.ALL_BODY, List.of("AllBody", "allBody")),
			Map.entry(BoneRole.UP_BODY, List.of("UpBody", "upBody")),
			Map.entry(BoneRole.UPPER_BODY, List.of("UpperBody", "upperBody")),
			Map.entry(BoneRole.HEAD, List.of("Head", "head", "bip_head")),
			Map.entry(BoneRole.NECK, List.of("Neck", "neck")),
			Map.entry(BoneRole.BODY, List.of("Body", "body", "upper_body")),
			Map.entry(BoneRole.LEFT_SHOULDER, List.of("LeftShoulder", "leftShoulder", "shoulderLeft", "left_shoulder")),
			Map.entry(BoneRole.RIGHT_SHOULDER, List.of("RightShoulder", "rightShoulder", "shoulderRight", "right_shoulder")),
			Map.entry(BoneRole.LEFT_ARM, List.of("LeftArm", "leftArm", "armLeft", "ArmLeft", "left_arm")),
			Map.entry(BoneRole.RIGHT_ARM, List.of("RightArm", "rightArm", "armRight", "ArmRight", "right_arm")),
			Map.entry(BoneRole.LEFT_FOREARM, List.of("LeftForeArm", "leftForeArm", "foreArmLeft", "left_fore_arm", "armLeft2")),
			Map.entry(BoneRole.RIGHT_FOREARM, List.of("RightForeArm", "rightForeArm", "foreArmRight", "right_fore_arm", "armRight2")),
			Map.entry(BoneRole.LEFT_LEG, List.of("LeftLeg", "leftLeg", "legLeft", "LegLeft", "left_leg")),
			Map.entry(BoneRole.RIGHT_LEG, List.of("RightLeg", "rightLeg", "legRight", "LegRight", "right_leg")),
			Map.entry(BoneRole.LEFT_LOWER_LEG, List.of("LeftLowerLeg", "leftLowerLeg", "legLeft2", "left_lower_leg")),
			Map.entry(BoneRole.RIGHT_LOWER_LEG, List.of("RightLowerLeg", "rightLowerLeg", "legRight2", "right_lower_leg")),
			Map.entry(BoneRole.LEFT_FOOT, List.of("LeftFoot", "leftFoot", "footLeft", "left_foot")),
			Map.entry(BoneRole.RIGHT_FOOT, List.of("RightFoot", "rightFoot", "footRight", "right_foot")),
			Map.entry(BoneRole.SKIRT, List.of("Skirt", "skirt")));

	/**
	 * Only static lookups, so no instances.
	 */
	private YsmBoneAliases() {
	}

	public static List<String> forRole(BoneRole role) {
		// A role with no entry gets an empty list rather than null.
		return ALIASES.getOrDefault(role, List.of());
	}

	public static Optional<BoneRole> resolve(String boneName) {
		// A null name normalizes to an empty string, which no alias matches, so the result is
		// empty.
		String normalized = normalize(boneName);
		// Roles in declaration order, a role naming the bone exactly before one that matches it only once normalized
		return Arrays.stream(BoneRole.values())
				.filter(role -> forRole(role).stream().map(YsmBoneAliases::normalize).anyMatch(normalized::equals))
				.min(Comparator.comparing(role -> !forRole(role).contains(boneName)));
	}

	private static String normalize(String name) {
		// For example, "Left_Arm" becomes "leftarm".
		return name == null ? "" : name.replace("_", "").toLowerCase(Locale.ROOT);
	}
}
