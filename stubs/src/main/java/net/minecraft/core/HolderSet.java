// Stand-in for Minecraft's HolderSet: a fixed list of holders.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

/**
 * A class here; the game's HolderSet is an interface with named tag sets.
 */
public final class HolderSet<T> {
    private final List<Holder<T>> contents;

    private HolderSet(List<Holder<T>> contents) {
        this.contents = List.copyOf(contents);
    }

    @SafeVarargs
    public static <T> HolderSet<T> direct(Holder<T>... contents) {
        return new HolderSet<>(List.of(contents));
    }

    public static <T> HolderSet<T> direct(List<? extends Holder<T>> contents) {
        return new HolderSet<>(List.copyOf(contents));
    }

    public static <T> HolderSet<T> empty() {
        return new HolderSet<>(List.of());
    }

    public Stream<Holder<T>> stream() {
        return contents.stream();
    }

    public boolean contains(Holder<T> holder) {
        return contents.contains(holder);
    }
}
