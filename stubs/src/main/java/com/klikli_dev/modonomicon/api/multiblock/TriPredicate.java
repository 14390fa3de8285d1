// Stand-in for Modonomicon's TriPredicate: only the members this mod calls.
package com.klikli_dev.modonomicon.api.multiblock;

@FunctionalInterface
public interface TriPredicate<A, B, C> {
    boolean test(A first, B second, C third);
}
