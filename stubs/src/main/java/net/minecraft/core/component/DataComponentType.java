// Stand-in for Minecraft's DataComponentType: a named component key; the ones with an NBT form say how to write and read it.
package net.minecraft.core.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.nbt.Tag;

public final class DataComponentType<T> {
    private static final Map<String, DataComponentType<?>> SAVED = new ConcurrentHashMap<>();
    private final String name;
    private final Function<T, Tag> write;
    private final Function<Tag, T> read;

    public DataComponentType(String name, Function<T, Tag> write, Function<Tag, T> read) {
        this.name = name;
        this.write = write;
        this.read = read;
        if (write != null) {
            SAVED.put(name, this);
        }
    }

    /** The saved component type of that name, or null. */
    public static DataComponentType<?> byName(String name) {
        return SAVED.get(name);
    }

    public static <T> DataComponentType<T> transientType(String name) {
        return new DataComponentType<>(name, null, null);
    }

    public String name() {
        return name;
    }

    /** Null when the component is not saved. */
    public Tag write(T value) {
        return write == null ? null : write.apply(value);
    }

    public T read(Tag tag) {
        return read == null ? null : read.apply(tag);
    }

    @Override
    public String toString() {
        return name;
    }
}
