// Stand-in for DataFixerUpper's MapCodec: only the members this mod calls.
package com.mojang.serialization;

public interface MapCodec<T> {
}
