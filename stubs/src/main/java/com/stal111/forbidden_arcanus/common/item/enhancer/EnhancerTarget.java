// Stand-in for Forbidden & Arcanus's EnhancerTarget: the block an enhancer effect works in.
package com.stal111.forbidden_arcanus.common.item.enhancer;

public enum EnhancerTarget {
    HEPHAESTUS_FORGE, CLIBANO
}
