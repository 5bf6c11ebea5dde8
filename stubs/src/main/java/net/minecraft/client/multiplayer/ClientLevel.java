// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel (not the real class): a client-side
// view of the integrated server's level that shows the same entities and time.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Level source;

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
    public long m_46467_() {
        return source.m_46467_();
    }

    @Override
    public long m_46468_() {
        return source.m_46468_();
    }
}
