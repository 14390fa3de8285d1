// Stand-in for Mekanism's OneInputCachedRecipe: only the members this mod calls.
package mekanism.api.recipes.cache;

public class OneInputCachedRecipe<T0, T1, T2> {
}
