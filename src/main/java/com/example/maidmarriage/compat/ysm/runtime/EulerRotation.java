package com.example.maidmarriage.compat.ysm.runtime;

/** Bone rotation in radians around the x, y and z axes. */
public record EulerRotation(float x, float y, float z) {
}
