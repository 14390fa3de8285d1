// Stand-in for Mekanism's IMekanismRecipeTypeProvider: only the members this mod calls.
package mekanism.common.recipe;

import net.minecraft.world.item.crafting.RecipeType;

public interface IMekanismRecipeTypeProvider {
    RecipeType<?> getRecipeType();
}
