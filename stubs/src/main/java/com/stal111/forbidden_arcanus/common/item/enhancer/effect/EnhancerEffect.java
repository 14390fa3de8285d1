// Stand-in for Forbidden & Arcanus's EnhancerEffect: one effect of an enhancer, for one target.
package com.stal111.forbidden_arcanus.common.item.enhancer.effect;

import com.stal111.forbidden_arcanus.common.item.enhancer.EnhancerTarget;

public abstract class EnhancerEffect {
    public abstract EnhancerTarget target();
}
