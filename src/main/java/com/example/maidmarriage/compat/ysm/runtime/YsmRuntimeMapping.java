/*
 * Holds the names, as strings, of the class and methods the adapter reaches by reflection for one
 * runtime layout: the wrapper class, the wrapper's entity and model getters, the model's
 * bone-container getter, the bone name getter, an optional bone interface, and three rotation
 * setters. Every field is required non-null.
 */
package com.example.maidmarriage.compat.ysm.runtime;

import java.util.Objects;

public record YsmRuntimeMapping(
		String id,
		String wrapperClassName,
		String wrapperEntityGetter,
		String wrapperModelGetter,
		String modelBonesGetter,
		String boneNameGetter,
		String boneInterfaceClassName,
		String boneRotXSetter,
		String boneRotYSetter,
		String boneRotZSetter) {
	public YsmRuntimeMapping {
		Objects.requireNonNull(id, "id");
		Objects.requireNonNull(wrapperClassName, "wrapperClassName");
		Objects.requireNonNull(wrapperEntityGetter, "wrapperEntityGetter");
		Objects.requireNonNull(wrapperModelGetter, "wrapperModelGetter");
		Objects.requireNonNull(modelBonesGetter, "modelBonesGetter");
		Objects.requireNonNull(boneNameGetter, "boneNameGetter");
		// An empty string means no bone interface, which the adapter's interface lookup skips as
		// blank.
		Objects.requireNonNull(boneInterfaceClassName, "boneInterfaceClassName");
		Objects.requireNonNull(boneRotXSetter, "boneRotXSetter");
		Objects.requireNonNull(boneRotYSetter, "boneRotYSetter");
		Objects.requireNonNull(boneRotZSetter, "boneRotZSetter");
	}

	/**
	 * Without an interface name, bones reach this mapping only as the frame's fallback, unless
	 * another mapping's interface matches them first.
	 */
	public YsmRuntimeMapping(
			String id,
			String wrapperClassName,
			String wrapperEntityGetter,
			String wrapperModelGetter,
			String modelBonesGetter,
			String boneNameGetter,
			String boneRotXSetter,
			String boneRotYSetter,
			String boneRotZSetter) {
		// Fills the interface slot with "" so the canonical constructor's non-null check passes.
		this(id, wrapperClassName, wrapperEntityGetter, wrapperModelGetter, modelBonesGetter, boneNameGetter, "", boneRotXSetter, boneRotYSetter, boneRotZSetter);
	}
}
