/*
 * Immutable set of client rendering numbers: lift height, hug distance, YSM pose, gecko and
 * bedrock carry poses, lap-pillow anchor and camera values. Each record's compact constructor
 * checks its own fields, so any instance holds only finite numbers, non-null parts and positive
 * FOV scales. A bad value fails at construction with IllegalArgumentException or
 * NullPointerException instead of failing later during rendering. The private helpers at the
 * bottom are shared by the outer record and all nested records.
 */
package com.example.maidmarriage.platform.client;

import java.util.Objects;

/**
 * 客户端视觉姿态数据。
 */
public record ClientVisualProfile(
        String id,
        double liftHeight,
        double hugDistance,
        YsmPose ysmPose,
        CarryPose geckoCarryPose,
        CarryPose bedrockCarryPose,
        LapPillowPose lapPillowPose,
        Camera camera
) {
    public ClientVisualProfile {
        // requireNonNull runs first, so a null id throws NullPointerException before isBlank is
        // called. An id made only of whitespace throws IllegalArgumentException.
        if (Objects.requireNonNull(id, "id").isBlank()) {
            throw new IllegalArgumentException("id must not be blank");
        }
        requireFinite("liftHeight", liftHeight);
        requireFinite("hugDistance", hugDistance);
        Objects.requireNonNull(ysmPose, "ysmPose");
        Objects.requireNonNull(geckoCarryPose, "geckoCarryPose");
        Objects.requireNonNull(bedrockCarryPose, "bedrockCarryPose");
        Objects.requireNonNull(lapPillowPose, "lapPillowPose");
        Objects.requireNonNull(camera, "camera");
    }

    /**
     * YSM-specific pose values.
     */
    public record YsmPose(
            double liftVisualHeight,
            double carryChildOffsetX,
            double carryChildOffsetZ,
            double carryChildHeight
    ) {
        public YsmPose {
            requireFinite("liftVisualHeight", liftVisualHeight);
            requireFinite("carryChildOffsetX", carryChildOffsetX);
            requireFinite("carryChildOffsetZ", carryChildOffsetZ);
            requireFinite("carryChildHeight", carryChildHeight);
        }
    }

    /**
     * 抱抱渲染位移参数。
     */
    public record CarryPose(
            float rotationX,
            float rotationY,
            float rotationZ,
            float shiftX,
            float shiftY,
            float shiftZ,
            double translateX,
            double translateY,
            double translateZ
    ) {
        /**
         * Float components resolve to the float overload of requireFinite, and double components
         * resolve to the double overload.
         */
        public CarryPose {
            requireFinite("rotationX", rotationX);
            requireFinite("rotationY", rotationY);
            requireFinite("rotationZ", rotationZ);
            requireFinite("shiftX", shiftX);
            requireFinite("shiftY", shiftY);
            requireFinite("shiftZ", shiftZ);
            requireFinite("translateX", translateX);
            requireFinite("translateY", translateY);
            requireFinite("translateZ", translateZ);
        }
    }

    /**
     * 膝枕视觉锚点参数。
     */
    public record LapPillowPose(
            double sideOffset,
            double heightOffset,
            double forwardOffset,
            float yawOffset,
            float cameraYawOffset,
            float cameraPitch,
            float cameraRoll,
            double cameraHeightOffset,
            double cameraFovScale
    ) {
        public LapPillowPose {
            requireFinite("sideOffset", sideOffset);
            requireFinite("heightOffset", heightOffset);
            requireFinite("forwardOffset", forwardOffset);
            requireFinite("yawOffset", yawOffset);
            requireFinite("cameraYawOffset", cameraYawOffset);
            requireFinite("cameraPitch", cameraPitch);
            requireFinite("cameraRoll", cameraRoll);
            requireFinite("cameraHeightOffset", cameraHeightOffset);
            // Only cameraFovScale must be strictly positive. The offsets and angles may be zero or
            // negative, as with the -90 pitch in the defaults.
            requirePositive("cameraFovScale", cameraFovScale);
        }
    }

    /**
     * 相机参数。
     */
    public record Camera(
            double hugFovScale,
            float pitchOffsetDegrees
    ) {
        public Camera {
            // hugFovScale has the same strictly-positive rule as cameraFovScale.
            // pitchOffsetDegrees only has to be finite.
            requirePositive("hugFovScale", hugFovScale);
            requireFinite("pitchOffsetDegrees", pitchOffsetDegrees);
        }
    }

    /**
     * Finiteness is checked first because NaN fails every comparison. NaN <= 0.0 is false, so
     * without requireFinite a NaN scale would pass, and positive infinity is also rejected there.
     */
    private static void requirePositive(String name, double value) {
        requireFinite(name, value);
        if (value <= 0.0d) {
            throw new IllegalArgumentException(name + " must be positive");
        }
    }

    private static void requireFinite(String name, double value) {
        if (!Double.isFinite(value)) {
            throw new IllegalArgumentException(name + " must be finite");
        }
    }

    /**
     * Float fields resolve here by overload. Float.isFinite rejects NaN and both infinities, the
     * same values the double version rejects.
     */
    private static void requireFinite(String name, float value) {
        if (!Float.isFinite(value)) {
            throw new IllegalArgumentException(name + " must be finite");
        }
    }
}
