// Stand-in for Occultism's SpiritFireRecipe: only the members this mod calls. An item thrown into
// spirit fire turns into the output.
package com.klikli_dev.occultism.crafting.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class SpiritFireRecipe {
    public final Ingredient input;
    public final ItemStack output;

    public SpiritFireRecipe(Ingredient input, ItemStack output) {
        this.input = input;
        this.output = output;
    }
}
