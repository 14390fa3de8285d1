// Stand-in for Ars Nouveau's ArmorUpgradeRecipe: only the members this mod calls.
package com.hollingsworth.arsnouveau.common.crafting.recipes;

public class ArmorUpgradeRecipe {
}
