/*
 * Reports which bone roles a model can serve. A role counts as supported when any of its aliases
 * equals some bone name after both pass through `normalize`, which drops underscores and hyphens
 * and lowercases. So an alias "Left_Arm" matches a bone named "leftarm" or "left-arm". The adapter
 * reuses `normalize` for its own bone lookups, so detection and application agree on matching.
 */
package com.example.maidmarriage.compat.ysm.runtime;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class YsmModelCapabilities {
	public Set<BoneRole> detect(Map<String, Object> bones) {
		EnumSet<BoneRole> supported = EnumSet.noneOf(BoneRole.class);
		Set<String> normalized = bones.keySet().stream().map(YsmModelCapabilities::normalize).collect(Collectors.toUnmodifiableSet());
		for (BoneRole role : BoneRole.values()) {
			if (YsmBoneAliases.forRole(role).stream().map(YsmModelCapabilities::normalize).anyMatch(normalized::contains)) {
				supported.add(role);
			}
		}
		// Copied so the caller gets an immutable set rather than the mutable EnumSet.
		return Set.copyOf(supported);
	}

	static String normalize(String name) {
		return name == null ? "" : name.replace("_", "").replace("-", "").toLowerCase(Locale.ROOT);
	}
}
