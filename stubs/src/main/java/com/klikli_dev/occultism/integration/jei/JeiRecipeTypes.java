// Stand-in for Occultism's JeiRecipeTypes: only the members used here. The JEI types of Occultism's
// spirit fire and crushing categories, which show its recipes in their holders.
package com.klikli_dev.occultism.integration.jei;

import com.klikli_dev.occultism.crafting.recipe.CrushingRecipe;
import com.klikli_dev.occultism.crafting.recipe.SpiritFireRecipe;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class JeiRecipeTypes {
    public static final RecipeType<RecipeHolder<SpiritFireRecipe>> SPIRIT_FIRE =
            RecipeType.createRecipeHolderType(ResourceLocation.fromNamespaceAndPath("occultism", "spirit_fire"));
    public static final RecipeType<RecipeHolder<CrushingRecipe>> CRUSHING =
            RecipeType.createRecipeHolderType(ResourceLocation.fromNamespaceAndPath("occultism", "crushing"));

    private JeiRecipeTypes() {
    }
}
