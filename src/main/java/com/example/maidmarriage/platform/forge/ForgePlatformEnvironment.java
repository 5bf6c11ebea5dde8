/*
 * Answers process questions for Forge: which distribution is running, a UTC clock, an executor
 * that routes work to the server or client thread, and whether a mod is loaded and at which
 * version. Both mod lookups map a NamespacedId to a Forge mod id through toForgeModId.
 * parseVersion reduces version strings to their first three digit runs.
 */
package com.example.maidmarriage.platform.forge;

import com.example.maidmarriage.api.ApiVersion;
import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.platform.PlatformEnvironment;
import com.example.maidmarriage.platform.forge.client.ForgeClientExecutor;

import java.time.Clock;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Forge implementation of cross-distribution process and timing facts. */
public final class ForgePlatformEnvironment implements PlatformEnvironment {
    /**
     * Matches each run of decimal digits; parseVersion keeps the first three as the ApiVersion
     * components.
     */
    private static final Pattern VERSION_COMPONENT =
            Pattern.compile("(\\d+)");

    @Override
    public Distribution distribution() {
        // Any dist other than CLIENT is reported as a dedicated server.
        return FMLEnvironment.dist == Dist.CLIENT
                ? Distribution.CLIENT
                : Distribution.DEDICATED_SERVER;
    }

    @Override
    public Clock clock() {
        return Clock.systemUTC();
    }

    @Override
    public Executor mainThreadExecutor() {
        // A running server is checked first, so on an integrated server work goes to the server
        // even inside a client. With no server, a client queues work on the client, and a
        // dedicated server runs the command directly on the caller's thread.
        return command -> {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                server.execute(command);
                return;
            }
            if (FMLEnvironment.dist == Dist.CLIENT) {
                // The nested supplier keeps ForgeClientExecutor from loading unless the dist is
                // CLIENT.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> ForgeClientExecutor.execute(command));
                return;
            }
            command.run();
        };
    }

    @Override
    public boolean isModLoaded(NamespacedId modId) {
        return ModList.get().isLoaded(toForgeModId(modId));
    }

    @Override
    public Optional<ApiVersion> modVersion(NamespacedId modId) {
        return ModList.get().getModContainerById(toForgeModId(modId))
                .flatMap(container -> parseVersion(
                        container.getModInfo().getVersion().toString()));
    }

    private static String toForgeModId(NamespacedId id) {
        // For the mod and forge namespaces the path is the mod id, so mod:foo maps to foo; any
        // other namespace is the id itself, so bar:baz maps to bar.
        if ("mod".equals(id.namespace()) || "forge".equals(id.namespace())) {
            return id.path();
        }
        return id.namespace();
    }

    private static Optional<ApiVersion> parseVersion(String rawVersion) {
        Matcher matcher = VERSION_COMPONENT.matcher(rawVersion);
        int[] components = new int[3];
        int index = 0;
        // "1.20.1-47.2.0" yields 1, 20, 1 and stops. "2.5" yields 2, 5 and leaves the third slot
        // at zero. A digit run too large for an int throws and gives empty.
        while (index < components.length && matcher.find()) {
            try {
                components[index++] = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException ignored) {
                return Optional.empty();
            }
        }
        // Zero means the string held no digits at all, such as "dev".
        return index == 0
                ? Optional.empty()
                : Optional.of(new ApiVersion(
                        components[0], components[1], components[2]));
    }
}
