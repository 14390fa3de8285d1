// Stand-in for Forbidden & Arcanus's EnhancerHelper: finds the enhancer definition an item stands for.
package com.stal111.forbidden_arcanus.common.item.enhancer;

import com.stal111.forbidden_arcanus.core.registry.FARegistries;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;

public final class EnhancerHelper {
    private EnhancerHelper() {}

    public static Optional<Holder<EnhancerDefinition>> getEnhancerHolder(RegistryAccess registries, ItemStack stack) {
        if (stack.isEmpty()) {
            return Optional.empty();
        }
        return registries.registry(FARegistries.ENHANCER_DEFINITION).flatMap(registry -> registry.holders()
                .filter(holder -> holder.value().displayItem().value() == stack.getItem())
                .<Holder<EnhancerDefinition>>map(holder -> holder).findFirst());
    }

    public static Optional<EnhancerDefinition> getEnhancer(RegistryAccess registries, ItemStack stack) {
        return getEnhancerHolder(registries, stack).map(Holder::value);
    }
}
