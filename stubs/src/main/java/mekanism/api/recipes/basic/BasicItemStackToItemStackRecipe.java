// Stand-in for Mekanism's BasicItemStackToItemStackRecipe: only the members this mod calls.
package mekanism.api.recipes.basic;

import java.util.List;

import mekanism.api.recipes.ItemStackToItemStackRecipe;
import mekanism.api.recipes.ingredients.ItemStackIngredient;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

public abstract class BasicItemStackToItemStackRecipe extends ItemStackToItemStackRecipe {
    protected final ItemStackIngredient input;
    protected final ItemStack output;

    /**
     * Drops recipeType and accepts an empty output; Mekanism keeps the type and rejects empty
     * outputs.
     */
    protected BasicItemStackToItemStackRecipe(ItemStackIngredient input, ItemStack output, RecipeType<?> recipeType) {
        this.input = input;
        this.output = output.copy();
    }

    @Override
    public ItemStackIngredient getInput() {
        return input;
    }

    @Override
    public ItemStack getOutput(ItemStack input) {
        return output.copy();
    }

    /** The stored output itself; callers must not change it. */
    public ItemStack getOutputRaw() {
        return output;
    }

    @Override
    public List<ItemStack> getOutputDefinition() {
        return List.of(output.copy());
    }
}
