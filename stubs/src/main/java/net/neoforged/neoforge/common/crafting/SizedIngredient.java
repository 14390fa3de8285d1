// Stand-in for NeoForge's SizedIngredient: only the members this mod calls.
package net.neoforged.neoforge.common.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** An ingredient with a count. */
public record SizedIngredient(Ingredient ingredient, int count) {
    public boolean test(ItemStack stack) {
        return ingredient.test(stack) && stack.getCount() >= count;
    }
}
