// Stand-in for Mekanism's ItemStackIngredient: only the members this mod calls.
package mekanism.api.recipes.ingredients;

public class ItemStackIngredient {
}
