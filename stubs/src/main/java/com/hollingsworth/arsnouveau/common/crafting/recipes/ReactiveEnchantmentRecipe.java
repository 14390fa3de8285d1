// Stand-in for Ars Nouveau's ReactiveEnchantmentRecipe: only the members this mod calls.
package com.hollingsworth.arsnouveau.common.crafting.recipes;

public class ReactiveEnchantmentRecipe {
}
