// Stand-in for Mekanism's IRecipeViewerRecipeType: only the members this mod calls.
package mekanism.client.recipe_viewer.type;

public interface IRecipeViewerRecipeType<T> {
}
