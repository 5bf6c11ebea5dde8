/*
 * Builds per-bone vectors for a small set of named emotion animations, sampled at a given elapsed
 * tick count. For each supported name, sample sets a fixed target vector for each bone and adds a
 * sine sway to some components. Every vector passes through add, which scales it by an entry
 * factor, so the pose eases in from zero over the first six ticks. Unknown names yield an empty
 * map.
 */
package com.example.maidmarriage.client;

import java.util.HashMap;
import java.util.Map;

import org.joml.Vector3f;

final class OrientalEmotionPoseLibrary {
    private OrientalEmotionPoseLibrary() {
    }

    static Map<String, Vector3f> sample(String animationName, double elapsedTicks) {
        // This is a linear ramp clamped at 1. For example, 3 ticks gives 0.5, and 6 or more ticks
        // gives 1.
        float enter = Math.min(1.0F, (float) elapsedTicks / 6.0F);
        // The sway oscillates in [-1, 1] with a period of about 2π/0.32 ≈ 19.6 ticks. It is added
        // before scaling, so the sway also fades in with enter.
        float sway = (float) Math.sin(elapsedTicks * 0.32D);
        Map<String, Vector3f> pose = new HashMap<>();

        switch (animationName) {
            case "shy" -> {
                add(pose, "head", 0.12F, -0.10F + sway * 0.06F, 0.02F, enter);
                add(pose, "upperBody", 0.02F, sway * 0.04F, 0.0F, enter);
                add(pose, "armLeft", -0.98F, -0.20F, -0.44F, enter);
                add(pose, "armRight", -0.98F, 0.20F, 0.44F, enter);
                add(pose, "armLeft2", -1.34F, 0.16F, 0.16F, enter);
                add(pose, "armRight2", -1.34F, -0.16F, -0.16F, enter);
            }
            case "sad" -> {
                add(pose, "head", 0.18F, sway * 0.05F, 0.0F, enter);
                add(pose, "upperBody", 0.07F, 0.0F, 0.0F, enter);
                add(pose, "armLeft", -0.30F, -0.08F, -0.10F, enter);
                add(pose, "armRight", -0.30F, 0.08F, 0.10F, enter);
                add(pose, "armLeft2", -0.42F, 0.05F, 0.05F, enter);
                add(pose, "armRight2", -0.42F, -0.05F, -0.05F, enter);
            }
            case "angry" -> {
                add(pose, "head", 0.0F, sway * 0.13F, 0.0F, enter);
                add(pose, "upperBody", 0.03F, 0.0F, 0.0F, enter);
                add(pose, "armLeft", -0.68F, -0.24F, -0.18F, enter);
                add(pose, "armRight", -0.68F, 0.24F, 0.18F, enter);
                add(pose, "armLeft2", -0.78F, 0.10F, 0.08F, enter);
                add(pose, "armRight2", -0.78F, -0.10F, -0.08F, enter);
            }
            case "thinking" -> {
                add(pose, "head", -0.10F, -0.18F + sway * 0.04F, -0.05F, enter);
                add(pose, "upperBody", 0.0F, 0.0F, 0.04F, enter);
                add(pose, "armLeft", -0.56F, -0.10F, -0.16F, enter);
                add(pose, "armLeft2", -0.98F, 0.12F, 0.10F, enter);
                add(pose, "armRight", -0.22F, 0.06F, 0.06F, enter);
                add(pose, "armRight2", -0.28F, -0.04F, -0.04F, enter);
            }
            case "surprise" -> {
                add(pose, "head", -0.16F, 0.0F, 0.0F, enter);
                add(pose, "armLeft", -0.50F, -0.20F, -0.22F, enter);
                add(pose, "armRight", -0.50F, 0.20F, 0.22F, enter);
                add(pose, "armLeft2", -0.54F, 0.08F, 0.06F, enter);
                add(pose, "armRight2", -0.54F, -0.08F, -0.06F, enter);
            }
            case "confused" -> {
                add(pose, "head", 0.02F, -0.16F, 0.14F + sway * 0.05F, enter);
                add(pose, "armLeft", -0.34F, -0.08F, -0.08F, enter);
                add(pose, "armLeft2", -0.48F, 0.06F, 0.06F, enter);
                add(pose, "armRight", -0.20F, 0.05F, 0.05F, enter);
                add(pose, "armRight2", -0.22F, -0.04F, -0.04F, enter);
            }
            // Unsupported names return an immutable empty map without building any vectors. A null
            // animationName throws before reaching this point.
            default -> {
                return Map.of();
            }
        }
        // The map is an unmodifiable copy, but the Vector3f values inside it remain mutable
        // objects, each created by add.
        return Map.copyOf(pose);
    }

    /**
     * Scales all three components by progress. For example, an x of -0.98 at progress 0.5 stores
     * -0.49. A repeated boneName overwrites the earlier entry.
     */
    private static void add(Map<String, Vector3f> pose, String boneName, float x, float y, float z, float progress) {
        pose.put(boneName, new Vector3f(x * progress, y * progress, z * progress));
    }
}
