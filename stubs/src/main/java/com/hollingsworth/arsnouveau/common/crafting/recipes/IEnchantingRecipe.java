// Stand-in for Ars Nouveau's IEnchantingRecipe: only the members this mod calls.
package com.hollingsworth.arsnouveau.common.crafting.recipes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

/** A recipe of the enchanting apparatus: a reagent, pedestal items and a Source cost. */
public interface IEnchantingRecipe {
    boolean matches(ApparatusRecipeInput input, Level level);

    ItemStack assemble(ApparatusRecipeInput input, HolderLookup.Provider registries);

    ItemStack getResultItem(HolderLookup.Provider registries);

    List<Ingredient> pedestalItems();

    int sourceCost();

    default List<Ingredient> getIngredients() {
        return pedestalItems();
    }

    /**
     * Each pedestal ingredient takes a different pedestal stack and no stack is left over, in any
     * order.
     */
    static boolean pedestalsMatch(List<Ingredient> ingredients, List<ItemStack> pedestals) {
        List<ItemStack> stacks = new ArrayList<>(pedestals.stream().filter(stack -> !stack.isEmpty()).toList());
        return stacks.size() == ingredients.size() && assign(ingredients, 0, stacks, new boolean[stacks.size()]);
    }

    private static boolean assign(List<Ingredient> ingredients, int row, List<ItemStack> stacks, boolean[] used) {
        if (row == ingredients.size()) return true;
        for (int i = 0; i < stacks.size(); i++) {
            if (used[i] || !ingredients.get(row).test(stacks.get(i))) continue;
            used[i] = true;
            if (assign(ingredients, row + 1, stacks, used)) return true;
            used[i] = false;
        }
        return false;
    }
}
