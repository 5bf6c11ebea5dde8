// Stand-in for Forge 47's net.minecraftforge.server.ServerLifecycleHooks (not the real class).
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /**
     * Forge has no public setter like this.
     */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
