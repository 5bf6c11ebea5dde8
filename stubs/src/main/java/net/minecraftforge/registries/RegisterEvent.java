// Stand-in for Forge 47's net.minecraftforge.registries.RegisterEvent (not the real class): fired on the mod bus
// once per registry; register() adds to the event's registry and ignores other keys. Its register accepts any
// registry key so that ForgeRegistryService's call compiles as written.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) {
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registry.getRegistryKey();
    }

    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<?>> key, ResourceLocation name, Supplier<T> supplier) {
        if (key.equals(registry.getRegistryKey())) {
            ((IForgeRegistry<Object>) registry).register(name, supplier.get());
        }
    }
}
