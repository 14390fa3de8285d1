// Stand-in for Mekanism's ItemStackIngredient: only the members this mod calls.
package mekanism.api.recipes.ingredients;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

public class ItemStackIngredient extends InputIngredient<ItemStack> {
    private final SizedIngredient ingredient;

    protected ItemStackIngredient(SizedIngredient ingredient) {
        this.ingredient = ingredient;
    }

    public static ItemStackIngredient of(SizedIngredient ingredient) {
        return new ItemStackIngredient(ingredient);
    }

    public SizedIngredient ingredient() {
        return ingredient;
    }

    @Override
    public boolean test(ItemStack stack) {
        return ingredient.test(stack);
    }

    @Override
    public boolean testType(ItemStack stack) {
        return ingredient.ingredient().test(stack);
    }

    @Override
    public ItemStack getMatchingInstance(ItemStack stack) {
        return testType(stack) ? stack.copyWithCount(ingredient.count()) : ItemStack.EMPTY;
    }

    @Override
    public long getNeededAmount(ItemStack stack) {
        return testType(stack) ? ingredient.count() : 0;
    }
}
