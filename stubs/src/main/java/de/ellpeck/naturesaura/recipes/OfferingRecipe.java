// Stand-in for Nature's Aura's OfferingRecipe: only the members this mod calls.
package de.ellpeck.naturesaura.recipes;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Nature's Aura's offering recipe is a Minecraft Recipe loaded from data packs, but this stub only
 * holds public fields.
 */
public class OfferingRecipe {
    public final Ingredient input;
    public final Ingredient startItem;
    public final ItemStack output;

    public OfferingRecipe(Ingredient input, Ingredient startItem, ItemStack output) {
        this.input = input;
        this.startItem = startItem;
        this.output = output;
    }
}
