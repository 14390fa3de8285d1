// Stand-in for Mekanism's IMekanismRecipeTypeProvider: only the members this mod calls.
package mekanism.common.recipe;

public interface IMekanismRecipeTypeProvider {
}
