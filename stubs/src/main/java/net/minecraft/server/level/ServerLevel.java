// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel (not the real class).
package net.minecraft.server.level;

import hostconsole.HostOutput;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Entity lists, lookup and players all come from Level's own entity store here, with no chunk or
 * section tracking.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public Iterable<Entity> m_8583_() {
        return entities();
    }

    public Entity m_8791_(UUID uuid) {
        return entity(uuid);
    }

    public List<ServerPlayer> players() {
        return entities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        // Prints the request and returns the particle count, unlike Minecraft, which sends a
        // packet to each player in range and returns how many players it was sent to.
        HostOutput.print("[particles] " + count + " " + particle + " at " + BlockPos.containing(x, y, z));
        return count;
    }
}
