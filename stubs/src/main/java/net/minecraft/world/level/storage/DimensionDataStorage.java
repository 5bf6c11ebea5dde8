// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.DimensionDataStorage (not the real class):
// saved data loaded from and saved to a map of named tags that the host keeps across restarts.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, CompoundTag> disk;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Map<String, CompoundTag> disk) {
        this.disk = disk;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData existing = cache.get(name);
        if (existing != null) {
            return (T) existing;
        }
        CompoundTag stored = disk.get(name);
        T data = stored != null ? loader.apply(stored.m_128469_("data").copy()) : factory.get();
        cache.put(name, data);
        return data;
    }

    /** Writes every dirty saved data through its own save method. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.m_128365_("data", data.m_7176_(new CompoundTag()));
                disk.put(name, file);
                data.setDirty(false);
            }
        });
    }

    public Map<String, CompoundTag> disk() {
        return disk;
    }
}
