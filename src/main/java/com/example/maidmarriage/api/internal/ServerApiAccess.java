/*
 * Static lookups for players and maids by UUID on the running Minecraft server. Every lookup first
 * calls requireServerThread, which throws if there is no server or if its m_18695_ check fails.
 * Callers therefore get an IllegalStateException, not an empty result, when used before the server
 * starts. Maid searches walk the levels returned by m_129785_.
 */
package com.example.maidmarriage.api.internal;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

final class ServerApiAccess {
    private ServerApiAccess() {
    }

    static MinecraftServer requireServerThread() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            throw new IllegalStateException("Minecraft server is not running");
        }
        if (!server.m_18695_()) {
            throw new IllegalStateException("Heart Pact API must run on the server thread");
        }
        return server;
    }

    static Optional<ServerPlayer> findPlayer(UUID playerId) {
        // A null playerId throws NullPointerException, but only after the server checks pass.
        return Optional.ofNullable(requireServerThread().m_6846_().m_11259_(Objects.requireNonNull(playerId, "playerId")));
    }

    static Optional<EntityMaid> findMaid(UUID maidId) {
        MinecraftServer server = requireServerThread();
        for (ServerLevel level : server.m_129785_()) {
            // Returns the match from the first level that yields an EntityMaid; a non-maid entity
            // with that id in one level does not stop the search of the others.
            if (level.m_8791_(Objects.requireNonNull(maidId, "maidId")) instanceof EntityMaid maid) {
                return Optional.of(maid);
            }
        }
        return Optional.empty();
    }

    static Optional<EntityMaid> findOwnedMaid(UUID playerId, UUID maidId) {
        // The comparison calls playerId.equals, so a maid whose m_21805_ returns null never counts
        // as owned.
        return findMaid(maidId).filter(maid -> playerId.equals(maid.m_21805_()));
    }

    static List<EntityMaid> loadedMaids() {
        List<EntityMaid> result = new ArrayList<>();
        for (ServerLevel level : requireServerThread().m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof EntityMaid maid) {
                    result.add(maid);
                }
            }
        }
        // List.copyOf gives callers an unmodifiable snapshot that does not change as entities load
        // or unload.
        return List.copyOf(result);
    }

    static String displayName(UUID entityId) {
        Optional<ServerPlayer> player = findPlayer(entityId);
        if (player.isPresent()) {
            return player.orElseThrow().m_5446_().getString();
        }
        // Players are checked before maids; if neither is found, the UUID's string form is
        // returned instead.
        return findMaid(entityId).map(maid -> maid.m_5446_().getString()).orElse(entityId.toString());
    }
}
