// Stand-in for Mekanism's MekanismRecipeType: only the members this mod calls.
package mekanism.common.recipe;

public class MekanismRecipeType {
}
