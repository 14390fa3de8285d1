// Stand-in for Forbidden & Arcanus's EssenceDataInput: items carrying a fixed essence value are used up whole.
package com.stal111.forbidden_arcanus.common.block.entity.forge.input;

import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssenceType;
import com.stal111.forbidden_arcanus.common.essence.EssenceValue;
import com.stal111.forbidden_arcanus.core.init.ModDataComponents;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class EssenceDataInput implements HephaestusForgeInput {
    @Override
    public boolean canInput(EssenceType type, ItemStack stack) {
        EssenceValue value = stack.get(ModDataComponents.ESSENCE_VALUE);
        return value != null && value.type() == type;
    }

    @Override
    public EssenceValue getInputValue(ItemStack stack, RandomSource random) {
        return stack.get(ModDataComponents.ESSENCE_VALUE);
    }

    @Override
    public ItemStack finishInput(ItemStack stack, int amount) {
        stack.shrink(1);
        return stack;
    }
}
