// Stand-in for Forbidden & Arcanus's MultiplySoulDurationEffect: a clibano effect scaling soul fire burn time.
package com.stal111.forbidden_arcanus.common.item.enhancer.effect;

import com.stal111.forbidden_arcanus.common.item.enhancer.EnhancerTarget;

public final class MultiplySoulDurationEffect extends EnhancerEffect {
    private final double multiplier;

    public MultiplySoulDurationEffect(double multiplier) {
        this.multiplier = multiplier;
    }

    @Override
    public EnhancerTarget target() {
        return EnhancerTarget.CLIBANO;
    }

    public int getModifiedValue(int value) {
        return (int) (value * multiplier);
    }
}
