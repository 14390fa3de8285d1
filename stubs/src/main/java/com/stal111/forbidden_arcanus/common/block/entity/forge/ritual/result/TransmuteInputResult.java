// Stand-in for Forbidden & Arcanus's TransmuteInputResult: the main input becomes another item, keeping its data.
package com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result;

import com.stal111.forbidden_arcanus.core.registry.FARegistries;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class TransmuteInputResult extends RitualResult {
    private final Item target;

    public TransmuteInputResult(Item target) {
        this.target = target;
    }

    @Override
    public Type getType() {
        return FARegistries.TRANSMUTE_INPUT;
    }

    @Override
    public ItemStack getResultItem(ItemStack main) {
        return main.transmuteCopy(target, main.getCount());
    }
}
