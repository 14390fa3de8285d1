// Stand-in for Mekanism's IInputHandler: only the members this mod calls.
package mekanism.api.recipes.inputs;

import mekanism.api.recipes.cache.CachedRecipe;
import mekanism.api.recipes.ingredients.InputIngredient;

public interface IInputHandler<INPUT> {
    INPUT getInput();

    /** The part of the input the ingredient takes per operation. */
    INPUT getRecipeInput(InputIngredient<INPUT> ingredient);

    void use(INPUT recipeInput, int operations);

    void calculateOperationsCanSupport(CachedRecipe.OperationTracker tracker, INPUT recipeInput, int usageMultiplier);
}
