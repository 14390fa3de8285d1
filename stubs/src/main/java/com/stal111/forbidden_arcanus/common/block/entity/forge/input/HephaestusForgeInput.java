// Stand-in for Forbidden & Arcanus's HephaestusForgeInput: a way an item hands essence to the forge.
package com.stal111.forbidden_arcanus.common.block.entity.forge.input;

import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssenceType;
import com.stal111.forbidden_arcanus.common.essence.EssenceValue;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public interface HephaestusForgeInput {
    boolean canInput(EssenceType type, ItemStack stack);

    EssenceValue getInputValue(ItemStack stack, RandomSource random);

    /** Takes the given amount out of the stack and returns what is left of it. */
    ItemStack finishInput(ItemStack stack, int amount);
}
