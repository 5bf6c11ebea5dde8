/*
 * Client-only helper that passes a command to the execute method of the object returned by
 * Minecraft.m_91087_(). A null command fails with NullPointerException before anything is queued.
 */
package com.example.maidmarriage.platform.forge.client;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ForgeClientExecutor {
    private ForgeClientExecutor() {
    }

    public static void execute(Runnable command) {
        Minecraft.m_91087_().execute(Objects.requireNonNull(command, "command"));
    }
}
