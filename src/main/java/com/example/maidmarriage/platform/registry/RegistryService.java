package com.example.maidmarriage.platform.registry;

import com.example.maidmarriage.api.NamespacedId;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * Registers content against abstract logical registries.
 */
public interface RegistryService {
    <T> RegistryReference<T> register(
            LogicalRegistry<T> registry,
            NamespacedId identifier,
            Supplier<? extends T> factory);

    <T> Optional<RegistryReference<T>> find(LogicalRegistry<T> registry, NamespacedId identifier);
}
