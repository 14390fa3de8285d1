// Stand-in for Mekanism's IRecipeViewerRecipeType: only the members this mod calls. A recipe-viewer
// category a screen element can link to.
package mekanism.client.recipe_viewer.type;

import net.minecraft.resources.ResourceLocation;

public interface IRecipeViewerRecipeType<RECIPE> {
    ResourceLocation id();

    Class<? extends RECIPE> recipeClass();

    /** Whether the category shows recipes in their holders, as categories of game recipe types do. */
    boolean requiresHolder();
}
