// Stand-in for Mekanism's BasicItemStackToItemStackRecipe: only the members this mod calls.
package mekanism.api.recipes.basic;

public class BasicItemStackToItemStackRecipe {
}
