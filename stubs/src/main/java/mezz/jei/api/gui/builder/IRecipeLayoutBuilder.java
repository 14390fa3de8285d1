// Stand-in for JEI's IRecipeLayoutBuilder: only the members this mod calls.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);

    default IRecipeSlotBuilder addInputSlot(int x, int y) {
        return addSlot(RecipeIngredientRole.INPUT, x, y);
    }

    default IRecipeSlotBuilder addOutputSlot(int x, int y) {
        return addSlot(RecipeIngredientRole.OUTPUT, x, y);
    }

    /** Ingredients the recipe is found by that no slot shows. */
    IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role);

    /** Marks the recipe shapeless, with the marker drawn at that place. */
    void setShapeless(int posX, int posY);

    /** Links slots so that they cycle through their ingredients together, by index. */
    void createFocusLink(IIngredientAcceptor<?>... slots);
}
