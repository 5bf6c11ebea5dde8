// Stand-in for Forge 47's registry implementation (not the real class): ids to values and back.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> ids = new IdentityHashMap<>();

    public ForgeRegistry(String name) {
        this.key = ResourceKey.create(new ResourceLocation("root"), new ResourceLocation(name));
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public synchronized V getValue(ResourceLocation id) {
        return values.get(id);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return ids.get(value);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        return values.containsKey(id);
    }

    /**
     * Accepts registrations at any time, with no lock; Forge's registry throws once it is locked
     * after the register events.
     */
    @Override
    public synchronized void register(ResourceLocation id, V value) {
        if (values.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.m_135782_());
        }
        values.put(id, value);
        ids.put(value, id);
    }

    @Override
    public synchronized Map<ResourceLocation, V> entries() {
        return Map.copyOf(values);
    }
}
