// Stand-in for Forge 47's net.minecraftforge.registries.IForgeRegistry (not the real interface).
package net.minecraftforge.registries;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceKey<Registry<V>> getRegistryKey();

    V getValue(ResourceLocation id);

    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation id);

    void register(ResourceLocation id, V value);

    /**
     * Forge's interface has getEntries(), returning a set, rather than this map method.
     */
    Map<ResourceLocation, V> entries();
}
