// Stand-in for Ars Nouveau's EnchantingApparatusRecipe: only the members this mod calls.
package com.hollingsworth.arsnouveau.common.crafting.recipes;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

/** Reagent plus pedestal items into a fixed result. */
public class EnchantingApparatusRecipe implements IEnchantingRecipe {
    private final Ingredient reagent;
    private final ItemStack result;
    private final List<Ingredient> pedestalItems;
    private final int sourceCost;

    public EnchantingApparatusRecipe(Ingredient reagent, ItemStack result, List<Ingredient> pedestalItems, int sourceCost) {
        this.reagent = reagent;
        this.result = result;
        this.pedestalItems = List.copyOf(pedestalItems);
        this.sourceCost = sourceCost;
    }

    public Ingredient reagent() {
        return reagent;
    }

    @Override
    public List<Ingredient> pedestalItems() {
        return pedestalItems;
    }

    @Override
    public int sourceCost() {
        return sourceCost;
    }

    @Override
    public boolean matches(ApparatusRecipeInput input, Level level) {
        return reagent.test(input.catalyst()) && IEnchantingRecipe.pedestalsMatch(pedestalItems, input.pedestals());
    }

    @Override
    public ItemStack assemble(ApparatusRecipeInput input, HolderLookup.Provider registries) {
        // This is always a plain copy of the result; Ars Nouveau's recipe can instead carry the
        // reagent's components onto the result when it is set to keep them.
        return result.copy();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }
}
