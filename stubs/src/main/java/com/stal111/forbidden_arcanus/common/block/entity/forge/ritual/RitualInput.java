// Stand-in for Forbidden & Arcanus's RitualInput: an auxiliary ingredient and how many of it a ritual needs.
package com.stal111.forbidden_arcanus.common.block.entity.forge.ritual;

import net.minecraft.world.item.crafting.Ingredient;

public record RitualInput(Ingredient ingredient, int amount) {
}
