// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.Brain (not the real class): memories and the
// active activity as plain state.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.schedule.Activity;

public class Brain<E> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private Activity activeActivity;

    public <U> void m_21879_(MemoryModuleType<U> type, U value) {
        memories.put(type, value);
    }

    public void m_21936_(MemoryModuleType<?> type) {
        memories.remove(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        // An unknown memory type gives empty here; Minecraft's Brain throws for memory types it
        // was not built with.
        return Optional.ofNullable((U) memories.get(type));
    }

    public void m_21889_(Activity activity) {
        activeActivity = activity;
    }

    public Activity activeActivity() {
        return activeActivity;
    }
}
