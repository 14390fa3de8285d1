// Stand-in for Ars Nouveau's ApparatusRecipeInput: only the members this mod calls.
package com.hollingsworth.arsnouveau.common.crafting.recipes;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The reagent on the apparatus and the items on its pedestals. */
public record ApparatusRecipeInput(ItemStack catalyst, List<ItemStack> pedestals, Player player) {
}
