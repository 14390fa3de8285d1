// Stand-in for Ars Nouveau's ApparatusRecipeInput: only the members this mod calls.
package com.hollingsworth.arsnouveau.common.crafting.recipes;

public class ApparatusRecipeInput {
}
