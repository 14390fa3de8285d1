// Stand-in for Forbidden & Arcanus's CreateItemResult: the ritual creates a fixed item.
package com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result;

import com.stal111.forbidden_arcanus.core.registry.FARegistries;

import net.minecraft.world.item.ItemStack;

public final class CreateItemResult extends RitualResult {
    private final ItemStack result;

    public CreateItemResult(ItemStack result) {
        this.result = result.copy();
    }

    @Override
    public Type getType() {
        return FARegistries.CREATE_ITEM;
    }

    @Override
    public ItemStack getResultItem(ItemStack main) {
        return result.copy();
    }
}
