/*
 * Keeps the forge1201 client visual profile in one static field, built when the class initializes.
 * get always returns that same object.
 */
package com.example.maidmarriage.platform.forge.client;

import com.example.maidmarriage.platform.client.ClientVisualProfile;
import com.example.maidmarriage.platform.client.ClientVisualProfiles;

public final class ForgeClientVisualProfile {
    private static final ClientVisualProfile PROFILE = ClientVisualProfiles.forge1201();

    private ForgeClientVisualProfile() {
    }

    public static ClientVisualProfile get() {
        return PROFILE;
    }
}
