// Stand-in for Ars Nouveau's IEnchantingRecipe: only the members this mod calls.
package com.hollingsworth.arsnouveau.common.crafting.recipes;

public interface IEnchantingRecipe {
}
