/*
 * Outcome of inspecting a wrapper. The factories set a frame only for READY. The constructor turns
 * a null frame into empty and a null detail into an empty string, so neither accessor returns
 * null.
 */
package com.example.maidmarriage.compat.ysm.runtime;

import java.util.Optional;

public record YsmInspectionResult(Status status, Optional<YsmFrame> frame, String detail) {
	public enum Status { READY, NULL_WRAPPER, UNSUPPORTED_MAPPING, MISSING_MODEL, INVALID_BONE_CONTAINER, REFLECTION_FAILURE }

	public YsmInspectionResult {
		frame = frame == null ? Optional.empty() : frame;
		detail = detail == null ? "" : detail;
	}

	public static YsmInspectionResult ready(YsmFrame frame) {
		return new YsmInspectionResult(Status.READY, Optional.of(frame), "");
	}

	public static YsmInspectionResult failed(Status status, String detail) {
		return new YsmInspectionResult(status, Optional.empty(), detail);
	}
}
