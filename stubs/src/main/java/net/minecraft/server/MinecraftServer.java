// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer (not the real class): the integrated
// server the host console runs on its own thread, with its levels, player list and profile cache.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer implements Executor {
    private final Thread serverThread = Thread.currentThread();
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final ServerLevel overworld;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();

    public MinecraftServer(Map<String, CompoundTag> savedData) {
        this.overworld = new ServerLevel(this, Level.OVERWORLD, new DimensionDataStorage(savedData));
    }

    @Override
    public void execute(Runnable task) {
        if (m_18695_()) {
            task.run();
        } else {
            synchronized (tasks) {
                tasks.add(task);
            }
        }
    }

    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public PlayerList getPlayerList() {
        return m_6846_();
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public Iterable<ServerLevel> m_129785_() {
        // Only the overworld here; Minecraft also lists the Nether, the End and any other loaded
        // dimension.
        return List.of(overworld);
    }

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    public GameProfileCache m_129927_() {
        return profileCache;
    }

    /** One server tick: queued tasks, then every level, between Forge's server tick events. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        List<Runnable> pending;
        synchronized (tasks) {
            pending = new ArrayList<>(tasks);
            tasks.clear();
        }
        // Queued tasks run inside the tick, after the START event; Minecraft runs them between
        // ticks, outside these events.
        pending.forEach(Runnable::run);
        for (ServerLevel level : m_129785_()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public List<ServerPlayer> players() {
        return playerList.m_11314_();
    }
}
