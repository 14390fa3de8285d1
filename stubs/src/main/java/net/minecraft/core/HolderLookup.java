// Stand-in for Minecraft's HolderLookup: only the members this mod calls.
package net.minecraft.core;

public interface HolderLookup {
    /** Access to the registries while saving and loading (the stand-in's one implementation is RegistryAccess). */
    interface Provider {
        <T> Registry<T> registryOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<? extends T>> key);

        default <T> RegistryLookup<T> lookupOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<? extends T>> key) {
            Registry<T> registry = registryOrThrow(key);
            // These holders have no key; the game's are bound to theirs.
            return () -> registry.stream().map(value -> new Holder.Reference<>(null, value));
        }
    }

    /** The entries of one registry. */
    interface RegistryLookup<T> {
        java.util.stream.Stream<Holder.Reference<T>> listElements();
    }
}
