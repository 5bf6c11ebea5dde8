// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel (not the real class): a client-side
// view of the integrated server's level that shows the same entities and time.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Level source;
    private final Map<String, Integer> particles = new LinkedHashMap<>();

    public ClientLevel(Level source) {
        super(source.m_46472_(), true);
        this.source = source;
    }

    public Iterable<Entity> m_104735_() {
        return source.entities();
    }

    @Override
    public List<Entity> entities() {
        return source.entities();
    }

    @Override
    public Entity entity(UUID uuid) {
        return source.entity(uuid);
    }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles.merge(particle.toString(), 1, Integer::sum);
    }

    /** The particles added since the last call, counted by type, one line each. */
    public List<String> drainParticles() {
        List<String> lines = new ArrayList<>();
        particles.forEach((type, count) -> lines.add("[client particles] " + count + " " + type));
        particles.clear();
        return lines;
    }

    @Override
    public long m_46467_() {
        return source.m_46467_();
    }

    @Override
    public long m_46468_() {
        return source.m_46468_();
    }
}
