// Stand-in for Mekanism's MekanismRecipeType: only the members this mod calls.
package mekanism.common.recipe;

/** Mekanism's recipe kinds (only the one this mod names). */
public final class MekanismRecipeType implements IMekanismRecipeTypeProvider {
    public static final MekanismRecipeType SMELTING = new MekanismRecipeType("smelting");

    private MekanismRecipeType(String name) {
    }
}
