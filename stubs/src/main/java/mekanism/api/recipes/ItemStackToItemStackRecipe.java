// Stand-in for Mekanism's ItemStackToItemStackRecipe: only the members this mod calls.
package mekanism.api.recipes;

public class ItemStackToItemStackRecipe {
}
