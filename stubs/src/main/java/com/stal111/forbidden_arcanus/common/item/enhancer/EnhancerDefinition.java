// Stand-in for Forbidden & Arcanus's EnhancerDefinition: an enhancer item and its effects (datapack registry entry).
package com.stal111.forbidden_arcanus.common.item.enhancer;

import com.stal111.forbidden_arcanus.common.item.enhancer.effect.EnhancerEffect;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;

public record EnhancerDefinition(Holder<Item> displayItem, List<EnhancerEffect> effects) {
    public Stream<EnhancerEffect> getEffects(EnhancerTarget target) {
        return effects.stream().filter(effect -> effect.target() == target);
    }
}
