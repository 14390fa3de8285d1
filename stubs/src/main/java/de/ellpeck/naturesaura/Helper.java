// Stand-in for Nature's Aura's Helper: only the members this mod calls.
package de.ellpeck.naturesaura;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class Helper {
    private Helper() {
    }

    /** How many items one use of the ingredient takes: the largest count it lists, 0 when it lists none. */
    public static int getIngredientAmount(Ingredient ingredient) {
        int amount = 0;
        for (ItemStack stack : ingredient.getItems()) {
            amount = Math.max(amount, stack.getCount());
        }
        return amount;
    }
}
