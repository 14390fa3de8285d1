// Stand-in for DataFixerUpper's MapCodec: only the members this mod calls.
package com.mojang.serialization;

public interface MapCodec<A> {
    /** A codec with no fields that always gives the one value. */
    static <A> MapCodec<A> unit(A value) {
        return new Unit<>(value);
    }

    record Unit<A>(A value) implements MapCodec<A> {
    }
}
