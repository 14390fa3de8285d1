// Stand-in for Mekanism's MekanismJEI: only the members used here. Mekanism's JEI side, which turns
// the recipe-viewer type a screen element links to into the JEI recipe type a click on it opens.
package mekanism.client.recipe_viewer.jei;

import mekanism.client.recipe_viewer.type.IRecipeViewerRecipeType;

import mezz.jei.api.recipe.RecipeType;

public final class MekanismJEI {
    private MekanismJEI() {
    }

    /** A holder type becomes a JEI type of recipe holders; any other keeps its recipe class. */
    public static RecipeType<?> genericRecipeType(IRecipeViewerRecipeType<?> type) {
        return type.requiresHolder() ? RecipeType.createRecipeHolderType(type.id()) : new RecipeType<>(type.id(), type.recipeClass());
    }
}
