/*
 * Finds a maid by UUID across every level of the running server and wraps the first EntityMaid
 * found in a new ForgeMaidFacade. When no server is running it returns empty instead of throwing.
 * A lookup made off the server thread throws IllegalStateException.
 */
package com.example.maidmarriage.platform.forge.maid;

import com.example.maidmarriage.platform.maid.MaidFacade;
import com.example.maidmarriage.platform.maid.MaidService;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ForgeMaidService implements MaidService {

    @Override
    public Optional<MaidFacade> find(UUID maidId) {
        // A null id throws NullPointerException before the server is checked.
        Objects.requireNonNull(maidId, "maidId");
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return Optional.empty();
        }
        if (!server.m_18695_()) {
            throw new IllegalStateException("Forge maid lookup must run on the server thread");
        }
        // Levels are tried in the server's iteration order and the first match wins; an entity
        // with this UUID that is not a maid does not stop the search.
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(maidId);
            if (entity instanceof EntityMaid maid) {
                return Optional.of(new ForgeMaidFacade(maid));
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean exists(UUID maidId) {
        // Delegates to find, so it throws in the same cases, including a call off the server
        // thread.
        return find(maidId).isPresent();
    }
}
