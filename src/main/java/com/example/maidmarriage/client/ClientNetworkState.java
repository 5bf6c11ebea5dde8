/*
 * Returns true only when Minecraft.m_91087_() yields an instance whose m_91403_() result is also
 * non-null.
 */
package com.example.maidmarriage.client;

import net.minecraft.client.Minecraft;

public final class ClientNetworkState {
    private ClientNetworkState() {}

    public static boolean canSendToServer() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft != null && minecraft.m_91403_() != null;
    }
}
