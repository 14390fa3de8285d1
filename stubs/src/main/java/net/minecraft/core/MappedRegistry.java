// Stand-in for Minecraft's MappedRegistry: the one registry implementation of the stand-ins.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.IdentityHashMap;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Runnable bootstrap;
    private boolean bootstrapped;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new LinkedHashMap<>();

    /** defaultId names the entry a missing id answers with (null: none); bootstrap fills the vanilla entries lazily. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId, Runnable bootstrap) {
        this.key = key;
        this.defaultId = defaultId;
        this.bootstrap = bootstrap;
    }

    /**
     * Vanilla entries arrive on the first read here, not at game start, and register never
     * triggers this, so entries added before any read come ahead of them.
     */
    private void bootstrap() {
        if (!bootstrapped) {
            bootstrapped = true;
            if (bootstrap != null) {
                bootstrap.run();
            }
        }
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public T get(ResourceLocation id) {
        bootstrap();
        T value = id == null ? null : byId.get(id);
        return value == null && defaultId != null ? byId.get(defaultId) : value;
    }

    @Override
    public ResourceLocation getKey(T value) {
        bootstrap();
        ResourceLocation id = byValue.get(value);
        return id == null ? defaultId : id;
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        bootstrap();
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        bootstrap();
        return byId.keySet();
    }

    @Override
    public Stream<T> stream() {
        bootstrap();
        return byId.values().stream();
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        bootstrap();
        return holders.values().stream();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        bootstrap();
        return Optional.ofNullable(holders.get(id));
    }

    @Override
    public Iterator<T> iterator() {
        bootstrap();
        // A snapshot: the game's registries are frozen once loaded, so nothing added while iterating shows.
        return List.copyOf(byId.values()).iterator();
    }

    /**
     * Never frozen here: the game's registry refuses new entries once frozen, while this one
     * accepts them at any time.
     */
    @Override
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        byId.put(id, value);
        byValue.put(value, id);
        holders.put(id, new Holder.Reference<>(ResourceKey.create(key, id), value));
        return value;
    }
}
