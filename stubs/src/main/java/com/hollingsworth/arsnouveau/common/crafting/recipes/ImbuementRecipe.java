// Stand-in for Ars Nouveau's ImbuementRecipe: the imbuement chamber's recipe.
package com.hollingsworth.arsnouveau.common.crafting.recipes;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** One input imbued with Source, beside the pedestal items, into the output. */
public record ImbuementRecipe(Ingredient input, ItemStack output, int source, List<Ingredient> pedestalItems) {
    public ImbuementRecipe {
        pedestalItems = List.copyOf(pedestalItems);
    }
}
