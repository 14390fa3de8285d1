// Stand-in for Nature's Aura's AltarRecipe: only the members this mod calls.
package de.ellpeck.naturesaura.recipes;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Nature's Aura's altar recipe is a Minecraft Recipe loaded from data packs, but this stub only
 * holds public fields.
 */
public class AltarRecipe {
    public final Ingredient input;
    public final ItemStack output;
    /** Ingredient.EMPTY when the altar needs no catalyst. */
    public final Ingredient catalyst;
    public final int aura;
    public final int time;

    public AltarRecipe(Ingredient input, ItemStack output, Ingredient catalyst, int aura, int time) {
        this.input = input;
        this.output = output;
        this.catalyst = catalyst;
        this.aura = aura;
        this.time = time;
    }
}
