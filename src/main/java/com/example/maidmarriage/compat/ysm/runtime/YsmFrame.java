/*
 * Snapshot of one inspected wrapper; `Map.copyOf` freezes the bones and rejects null names or
 * bones.
 */
package com.example.maidmarriage.compat.ysm.runtime;

import java.util.Map;

public record YsmFrame(YsmRuntimeMapping mapping, Object maid, Object model, Map<String, Object> bones) {
	public YsmFrame {
		bones = Map.copyOf(bones);
	}
}
