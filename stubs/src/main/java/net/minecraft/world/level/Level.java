// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Level (not the real class): game and day time, the
// loaded entities by UUID, and sounds and particles printed instead of played.
package net.minecraft.world.level;

import hostconsole.HostOutput;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(new ResourceLocation("dimension"), new ResourceLocation("overworld"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private long gameTime;
    private long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public boolean isClientSide() {
        return m_5776_();
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long getGameTime() {
        return m_46467_();
    }

    public long m_46468_() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /**
     * Daytime comes from the day-time counter alone here, the first 12000 of each 24000 ticks;
     * Minecraft instead tests the sky darkening and any fixed-time dimension.
     */
    public boolean m_46461_() {
        return Math.floorMod(m_46468_(), 24_000L) < 12_000L;
    }

    public boolean m_7967_(Entity entity) {
        if (!add(entity)) {
            return false;
        }
        HostOutput.print("[spawn] " + entity + " at " + entity.m_20183_());
        return true;
    }

    /** Adds an entity without announcing it, as when loading or joining. */
    public boolean add(Entity entity) {
        if (entities.containsKey(entity.m_20148_())) {
            return false;
        }
        entity.setLevel(this);
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    public Entity entity(UUID uuid) {
        return entities.get(uuid);
    }

    public List<Entity> entities() {
        return new ArrayList<>(entities.values());
    }

    public Player m_46003_(UUID uuid) {
        return entities.get(uuid) instanceof Player player ? player : null;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.m_20148_(), entity);
    }

    /** Advances time and ticks every entity that is not riding; riders are moved after their vehicle. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : entities()) {
            if (!entity.m_213877_() && entity.m_20202_() == null) {
                tickWithPassengers(entity);
                entity.positionRiders();
            }
        }
        entities.values().removeIf(Entity::m_213877_);
    }

    private static void tickWithPassengers(Entity entity) {
        entity.m_8119_();
        for (Entity passenger : entity.m_20197_()) {
            tickWithPassengers(passenger);
        }
    }

    /**
     * Nothing is played: the call only prints the sound and position, ignoring the excluded
     * player, source, volume and pitch.
     */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        HostOutput.print("[sound] " + sound + " at " + pos);
    }

    /**
     * Prints the particle at its block position and ignores the speed values.
     */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        HostOutput.print("[particle] " + particle + " at " + BlockPos.containing(x, y, z));
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                        float pitch, boolean distanceDelay) {
        HostOutput.print("[sound] " + sound + " at " + BlockPos.containing(x, y, z));
    }
}
