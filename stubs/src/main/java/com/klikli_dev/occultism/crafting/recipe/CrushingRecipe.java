// Stand-in for Occultism's CrushingRecipe: only the members this mod calls. A crusher spirit grinds
// the input into the output.
package com.klikli_dev.occultism.crafting.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class CrushingRecipe {
    public final Ingredient input;
    public final ItemStack output;

    public CrushingRecipe(Ingredient input, ItemStack output) {
        this.input = input;
        this.output = output;
    }
}
