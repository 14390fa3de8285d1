// Stand-in for Minecraft's RegistryAccess: the registries a server holds, looked up by registry key.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/**
 * A mutable class here; the game's RegistryAccess is an interface with no add method.
 */
public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    /** Starts with the built-in registries. */
    public RegistryAccess() {
        for (Registry<?> registry : new Registry<?>[]{net.minecraft.core.registries.BuiltInRegistries.BLOCK,
                net.minecraft.core.registries.BuiltInRegistries.ITEM, net.minecraft.core.registries.BuiltInRegistries.BLOCK_ENTITY_TYPE,
                net.minecraft.core.registries.BuiltInRegistries.MENU, net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE,
                net.minecraft.core.registries.BuiltInRegistries.FLUID, net.minecraft.core.registries.BuiltInRegistries.POTION}) {
            registries.put(registry.key(), registry);
        }
    }

    /** Adds or replaces a registry; the host's datapack loading does this. */
    public <E> RegistryAccess add(ResourceKey<? extends Registry<E>> key, Registry<E> registry) {
        registries.put(key, registry);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        return Optional.ofNullable((Registry<E>) registries.get(key));
    }

    @Override
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
}
