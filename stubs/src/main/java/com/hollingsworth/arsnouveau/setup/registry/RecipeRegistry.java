// Stand-in for Ars Nouveau's RecipeRegistry: the recipe types whose recipes this mod reads.
package com.hollingsworth.arsnouveau.setup.registry;

import com.hollingsworth.arsnouveau.common.crafting.recipes.IEnchantingRecipe;
import com.hollingsworth.arsnouveau.common.crafting.recipes.ImbuementRecipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

public final class RecipeRegistry {
    public static final RecipeType<IEnchantingRecipe> APPARATUS_TYPE =
            RecipeType.simple(ResourceLocation.fromNamespaceAndPath("ars_nouveau", "enchanting_apparatus"));
    public static final RecipeType<ImbuementRecipe> IMBUEMENT_TYPE =
            RecipeType.simple(ResourceLocation.fromNamespaceAndPath("ars_nouveau", "imbuement"));

    private RecipeRegistry() {
    }
}
