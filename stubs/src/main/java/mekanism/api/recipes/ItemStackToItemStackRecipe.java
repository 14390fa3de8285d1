// Stand-in for Mekanism's ItemStackToItemStackRecipe: only the members this mod calls.
package mekanism.api.recipes;

import java.util.List;
import java.util.function.Predicate;

import mekanism.api.recipes.ingredients.ItemStackIngredient;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;

/** A recipe turning one item stack into another. */
public abstract class ItemStackToItemStackRecipe implements Predicate<ItemStack> {
    public abstract ItemStackIngredient getInput();

    public abstract ItemStack getOutput(ItemStack input);

    public abstract List<ItemStack> getOutputDefinition();

    public abstract RecipeSerializer<?> getSerializer();

    @Override
    public boolean test(ItemStack input) {
        return getInput().test(input);
    }
}
