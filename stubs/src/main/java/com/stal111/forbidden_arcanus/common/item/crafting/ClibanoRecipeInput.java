// Stand-in for Forbidden & Arcanus's ClibanoRecipeInput: the two clibano input stacks.
package com.stal111.forbidden_arcanus.common.item.crafting;

import net.minecraft.world.item.ItemStack;

public record ClibanoRecipeInput(ItemStack first, ItemStack second) {
}
