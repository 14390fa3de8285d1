// Stand-in for Forbidden & Arcanus's ModRecipeTypes: the clibano combustion recipe type.
package com.stal111.forbidden_arcanus.core.init;

import com.stal111.forbidden_arcanus.common.item.crafting.ClibanoRecipe;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

public final class ModRecipeTypes {
    /**
     * Made by RecipeType.simple, so never registered, unlike the mod's.
     */
    private static final RecipeType<ClibanoRecipe> CLIBANO = RecipeType.simple(
            ResourceLocation.fromNamespaceAndPath("forbidden_arcanus", "clibano_combustion"));
    public static final Supplier<RecipeType<ClibanoRecipe>> CLIBANO_COMBUSTION = () -> CLIBANO;

    private ModRecipeTypes() {}
}
