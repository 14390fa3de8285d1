// Stand-in for Mekanism's InputIngredient: only the members this mod calls.
package mekanism.api.recipes.ingredients;

public class InputIngredient<T> {
}
