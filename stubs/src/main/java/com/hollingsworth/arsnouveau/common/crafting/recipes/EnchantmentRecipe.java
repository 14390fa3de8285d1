// Stand-in for Ars Nouveau's EnchantmentRecipe: only the members this mod calls.
package com.hollingsworth.arsnouveau.common.crafting.recipes;

public class EnchantmentRecipe {
}
