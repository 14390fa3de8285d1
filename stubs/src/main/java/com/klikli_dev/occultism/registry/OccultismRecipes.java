// Stand-in for Occultism's OccultismRecipes: only the members this mod calls.
package com.klikli_dev.occultism.registry;

import com.klikli_dev.occultism.crafting.recipe.CrushingRecipe;
import com.klikli_dev.occultism.crafting.recipe.SpiritFireRecipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

public final class OccultismRecipes {
    public static final RecipeType<SpiritFireRecipe> SPIRIT_FIRE_TYPE =
            RecipeType.simple(ResourceLocation.fromNamespaceAndPath("occultism", "spirit_fire"));
    public static final RecipeType<CrushingRecipe> CRUSHING_TYPE =
            RecipeType.simple(ResourceLocation.fromNamespaceAndPath("occultism", "crushing"));

    private OccultismRecipes() {
    }
}
