// Stand-in for Mekanism's MekanismRecipeType: only the members this mod calls.
package mekanism.common.recipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

/** Mekanism's recipe kinds (only the one this mod names). */
public final class MekanismRecipeType implements IMekanismRecipeTypeProvider {
    public static final MekanismRecipeType SMELTING = new MekanismRecipeType("smelting");

    private final RecipeType<?> type;

    private MekanismRecipeType(String name) {
        this.type = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("mekanism", name));
    }

    @Override
    public RecipeType<?> getRecipeType() {
        return type;
    }
}
