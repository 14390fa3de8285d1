// Stand-in for Ars Nouveau's ArmorUpgradeRecipe: only the members this mod calls (it only tells
// the kind apart).
package com.hollingsworth.arsnouveau.common.crafting.recipes;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** Raises a perk-holding armor piece to the recipe's tier. */
public class ArmorUpgradeRecipe extends EnchantingApparatusRecipe {
    public ArmorUpgradeRecipe(List<Ingredient> pedestalItems, int sourceCost) {
        super(Ingredient.EMPTY, ItemStack.EMPTY, pedestalItems, sourceCost);
    }
}
