// Stand-in for Forbidden & Arcanus's EssenceModifier: a forge enhancer effect scaling one essence cost.
package com.stal111.forbidden_arcanus.common.block.entity.forge.essence;

import com.stal111.forbidden_arcanus.common.item.enhancer.EnhancerTarget;
import com.stal111.forbidden_arcanus.common.item.enhancer.effect.EnhancerEffect;

public final class EssenceModifier extends EnhancerEffect {
    private final EssenceType type;
    private final double multiplier;

    public EssenceModifier(EssenceType type, double multiplier) {
        this.type = type;
        this.multiplier = multiplier;
    }

    @Override
    public EnhancerTarget target() {
        return EnhancerTarget.HEPHAESTUS_FORGE;
    }

    public EssenceType type() {
        return type;
    }

    public int apply(int amount) {
        return (int) Math.round(amount * multiplier);
    }
}
