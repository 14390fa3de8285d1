// Stand-in for DataFixerUpper's Pair: only the members this mod calls.
package com.mojang.datafixers.util;

public class Pair<T0, T1> {
    private final T1 second;

    /**
     * The first value is dropped here, unlike DataFixerUpper's Pair, which keeps it for getFirst.
     */
    public Pair(T0 first, T1 second) {
        this.second = second;
    }

    public static <T0, T1> Pair<T0, T1> of(T0 first, T1 second) {
        return new Pair<>(first, second);
    }

    public T1 getSecond() {
        return second;
    }
}
