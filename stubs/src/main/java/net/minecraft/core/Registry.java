// Stand-in for Minecraft's Registry: only the members this mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The entry, or the registry's default (null when it has none). */
    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    default Optional<T> getOptional(ResourceLocation id) {
        return containsKey(id) ? Optional.of(get(id)) : Optional.empty();
    }

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    Stream<T> stream();

    /** The entries as holders bound to their keys, in registration order; one holder per entry. */
    Stream<Holder.Reference<T>> holders();

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    /** Adds an entry; registering an id twice is an error. */
    <V extends T> V register(ResourceLocation id, V value);
}
