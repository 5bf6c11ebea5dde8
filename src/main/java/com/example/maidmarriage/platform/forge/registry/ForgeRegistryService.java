/*
 * Defers content registration to Forge's RegisterEvent. register records a pending reference per
 * registry and entry id, and onRegisterEvent, given each RegisterEvent, hands every unbound
 * pending factory for that event's registry to Forge and then marks that registry closed. find
 * checks the live Forge registry first and falls back to the pending references. Both maps are
 * static, so every instance shares the same pending and closed state.
 */
package com.example.maidmarriage.platform.forge.registry;

import com.example.maidmarriage.api.NamespacedId;
import com.example.maidmarriage.platform.registry.LogicalRegistry;
import com.example.maidmarriage.platform.registry.RegistryReference;
import com.example.maidmarriage.platform.registry.RegistryService;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ForgeRegistryService implements RegistryService {
    /**
     * Keyed by registry id plus entry id; putIfAbsent in register keeps the first reference for a
     * key, so duplicate registrations share one factory.
     */
    private static final Map<RegistrationKey, DeferredRegistryReference<?>> PENDING = new ConcurrentHashMap<>();
    /**
     * Registry ids whose RegisterEvent has already run; register checks this set before storing a
     * new key.
     */
    private static final Set<NamespacedId> PROCESSED_REGISTRIES = ConcurrentHashMap.newKeySet();

    /**
     * Runs for every registry's event, including ones resolveRegistry does not map; entries keyed
     * to another registry are skipped, and bound references are not handed to Forge again.
     */
    public static void onRegisterEvent(RegisterEvent event) {
        NamespacedId logicalId = toId(event.getRegistryKey().m_135782_());
        PENDING.forEach((key, reference) -> {
            if (key.registryId().equals(logicalId) && !reference.isBound()) {
                registerPending(event, key.entryId(), reference);
            }
        });
        // Once a registry's event has fired, further registrations for it are rejected.
        PROCESSED_REGISTRIES.add(logicalId);
    }

    /**
     * A known id is returned before the closed-window check, so repeating a registration after the
     * event still succeeds; only new ids throw. Because find calls resolveRegistry, an unmapped
     * registry id throws IllegalArgumentException before anything is stored.
     */
    @Override
    public <T> RegistryReference<T> register(LogicalRegistry<T> registry, NamespacedId id, Supplier<? extends T> factory) {
        Objects.requireNonNull(registry, "registry");
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(factory, "factory");
        Optional<RegistryReference<T>> existing = find(registry, id);
        if (existing.isPresent()) {
            return existing.get();
        }
        if (PROCESSED_REGISTRIES.contains(registry.id())) {
            throw new IllegalStateException("Forge registration window has already closed for " + registry.id());
        }
        RegistrationKey key = new RegistrationKey(registry.id(), id);
        DeferredRegistryReference<T> reference = new DeferredRegistryReference<>(id, registry.valueType(), factory);
        // Two callers racing on one key can both pass the find check; putIfAbsent picks the stored
        // reference, and the other caller receives it if the types match.
        DeferredRegistryReference<?> previous = PENDING.putIfAbsent(key, reference);
        if (previous != null) {
            // Class equality, not assignability, so a registry with a subtype or supertype value
            // type counts as a conflict.
            if (!registry.valueType().equals(previous.valueType())) {
                throw new IllegalStateException("Conflicting Forge registration type for " + id);
            }
            @SuppressWarnings("unchecked")
            RegistryReference<T> typedPrevious = (RegistryReference<T>) previous;
            return typedPrevious;
        }
        return reference;
    }

    /**
     * Once Forge holds a value of the requested type, each call wraps it in a new
     * BoundRegistryReference. Otherwise it returns a pending reference of exactly the same value
     * type, which may still be unbound.
     */
    @Override
    public <T> Optional<RegistryReference<T>> find(LogicalRegistry<T> registry, NamespacedId id) {
        Objects.requireNonNull(registry, "registry");
        Objects.requireNonNull(id, "id");
        IForgeRegistry<?> forgeRegistry = resolveRegistry(registry.id());
        ResourceLocation resourceId = new ResourceLocation(id.namespace(), id.path());
        // A defaulted registry answers an unknown id with its default, so only a registered id is bound
        Object value = forgeRegistry.containsKey(resourceId) ? forgeRegistry.getValue(resourceId) : null;
        // A stored value of another type is not an error here; the lookup falls through to the
        // pending map.
        if (value != null && registry.valueType().isInstance(value)) {
            return Optional.of(new BoundRegistryReference<>(id, registry.valueType().cast(value)));
        }
        DeferredRegistryReference<?> pending = PENDING.get(new RegistrationKey(registry.id(), id));
        if (pending != null && registry.valueType().equals(pending.valueType())) {
            @SuppressWarnings("unchecked")
            RegistryReference<T> typedPending = (RegistryReference<T>) pending;
            return Optional.of(typedPending);
        }
        return Optional.empty();
    }

    private static void registerPending(RegisterEvent event, NamespacedId entryId, DeferredRegistryReference<?> reference) {
        // The supplier passed to Forge is createAndBind, so the factory runs when Forge asks for
        // the value, and the pending reference becomes bound at that moment.
        event.register(event.getRegistryKey(), new ResourceLocation(entryId.namespace(), entryId.path()), reference::createAndBind);
    }

    /**
     * Matches on the id's string form; for example "minecraft:item" yields ForgeRegistries.ITEMS,
     * and any id outside these nine cases throws.
     */
    private static IForgeRegistry<?> resolveRegistry(NamespacedId id) {
        return switch (id.toString()) {
            case "minecraft:block" -> ForgeRegistries.BLOCKS;
            case "minecraft:item" -> ForgeRegistries.ITEMS;
            case "minecraft:fluid" -> ForgeRegistries.FLUIDS;
            case "minecraft:entity_type" -> ForgeRegistries.ENTITY_TYPES;
            case "minecraft:mob_effect" -> ForgeRegistries.MOB_EFFECTS;
            case "minecraft:sound_event" -> ForgeRegistries.SOUND_EVENTS;
            case "minecraft:potion" -> ForgeRegistries.POTIONS;
            case "minecraft:menu" -> ForgeRegistries.MENU_TYPES;
            case "minecraft:particle_type" -> ForgeRegistries.PARTICLE_TYPES;
            default -> throw new IllegalArgumentException("Unknown Forge logical registry: " + id);
        };
    }

    private static NamespacedId toId(ResourceLocation id) {
        return new NamespacedId(id.m_135827_(), id.m_135815_());
    }

    /**
     * Composite map key; record equality compares both ids, and the constructor rejects nulls.
     */
    private record RegistrationKey(NamespacedId registryId, NamespacedId entryId) {
        private RegistrationKey {
            Objects.requireNonNull(registryId, "registryId");
            Objects.requireNonNull(entryId, "entryId");
        }
    }

    private static final class DeferredRegistryReference<T> implements RegistryReference<T> {
        private final NamespacedId id;
        private final Class<T> valueType;
        private final Supplier<? extends T> factory;
        /**
         * Volatile so that isBound and value, read without the lock, see the value written by
         * createAndBind.
         */
        private volatile T value;

        private DeferredRegistryReference(NamespacedId id, Class<T> valueType, Supplier<? extends T> factory) {
            this.id = id;
            this.valueType = valueType;
            this.factory = factory;
        }

        @Override
        public NamespacedId id() {
            return id;
        }

        @Override
        public boolean isBound() {
            return value != null;
        }

        @Override
        public Optional<T> value() {
            return Optional.ofNullable(value);
        }

        private Class<T> valueType() {
            return valueType;
        }

        /**
         * Synchronized with a null check, so once a value is stored, later calls return it without
         * running the factory again. A null result throws NullPointerException and a wrongly typed
         * one throws IllegalStateException; in both cases value stays null.
         */
        private synchronized T createAndBind() {
            if (value != null) {
                return value;
            }
            T created = Objects.requireNonNull(factory.get(), "registry factory result");
            if (!valueType.isInstance(created)) {
                throw new IllegalStateException("Registry factory returned wrong type for " + id);
            }
            value = created;
            return created;
        }
    }

    /**
     * Wraps a value already found in a Forge registry, so it always reports bound; the constructor
     * rejects nulls.
     */
    private record BoundRegistryReference<T>(NamespacedId id, T boundValue) implements RegistryReference<T> {
        private BoundRegistryReference {
            Objects.requireNonNull(id, "id");
            Objects.requireNonNull(boundValue, "boundValue");
        }

        @Override
        public boolean isBound() {
            return true;
        }

        @Override
        public Optional<T> value() {
            return Optional.of(boundValue);
        }
    }
}
