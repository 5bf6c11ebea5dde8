/*
 * Holds the two built-in visual profiles, one for each target loader and version. They are created
 * once at class initialization and returned as the same shared instances on every call. Both
 * profiles use the same lift height, hug distance, lap-pillow and camera values, and differ in id,
 * YSM pose and carry poses. Because every record validates itself, a bad default here throws when
 * this class first initializes.
 */
package com.example.maidmarriage.platform.client;

/**
 * 按目标版本提供的客户端视觉默认值。
 */
public final class ClientVisualProfiles {
    public static final String FORGE_1_20_1_ID = "forge-1.20.1-v2";
    public static final String NEOFORGE_1_21_1_ID = "neoforge-1.21.1-v1";

    private static final ClientVisualProfile FORGE_1_20_1 = new ClientVisualProfile(
            FORGE_1_20_1_ID,
            0.1D,
            0.8D,
            new ClientVisualProfile.YsmPose(-0.2D, 0.9D, -0.55D, -0.05D),
            new ClientVisualProfile.CarryPose(180.0F, -90.0F, -100.0F, -19.4F, -8.0F, -8.5F, 0.27D, -0.03D, 0.0D),
            new ClientVisualProfile.CarryPose(90.0F, -90.0F, -100.0F, 4.2F, -2.0F, 0.0F, 0.67D, 0.67D, 0.5D),
            commonLapPillowPose(),
            commonCamera()
    );
    private static final ClientVisualProfile NEOFORGE_1_21_1 = new ClientVisualProfile(
            NEOFORGE_1_21_1_ID,
            0.1D,
            0.8D,
            new ClientVisualProfile.YsmPose(-0.6D, 0.8D, -0.45D, -0.45D),
            new ClientVisualProfile.CarryPose(190.0F, -90.0F, -100.0F, -19.4F, -10.4F, -12.5F, 0.27D, -0.03D, 0.0D),
            new ClientVisualProfile.CarryPose(90.0F, -90.0F, -100.0F, 4.2F, -2.0F, 0.0F, 0.97D, 0.57D, 0.8D),
            commonLapPillowPose(),
            commonCamera()
    );

    private ClientVisualProfiles() {
    }

    public static ClientVisualProfile forge1201() {
        return FORGE_1_20_1;
    }

    public static ClientVisualProfile neoForge1211() {
        return NEOFORGE_1_21_1;
    }

    /**
     * This helper is called once per profile, so each profile gets its own LapPillowPose instance
     * with equal values.
     */
    private static ClientVisualProfile.LapPillowPose commonLapPillowPose() {
        return new ClientVisualProfile.LapPillowPose(0.1D, 0.25D, 0.45D, -90.0F, 0.0F, -90.0F, 0.0F, -1.5D, 1.25D);
    }

    private static ClientVisualProfile.Camera commonCamera() {
        return new ClientVisualProfile.Camera(0.58D, 0.0F);
    }
}
