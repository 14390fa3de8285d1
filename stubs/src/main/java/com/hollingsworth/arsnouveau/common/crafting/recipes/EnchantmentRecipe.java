// Stand-in for Ars Nouveau's EnchantmentRecipe: only the members this mod calls.
package com.hollingsworth.arsnouveau.common.crafting.recipes;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

/** Puts an enchantment at a level on a book or on an item the enchantment can go on. */
public class EnchantmentRecipe extends EnchantingApparatusRecipe {
    private final Holder<Enchantment> enchantment;
    private final ResourceKey<Enchantment> enchantmentKey;
    private final int enchantLevel;

    public EnchantmentRecipe(List<Ingredient> pedestalItems, ResourceKey<Enchantment> enchantmentKey,
            Holder<Enchantment> enchantment, int enchantLevel, int sourceCost) {
        super(Ingredient.EMPTY, ItemStack.EMPTY, pedestalItems, sourceCost);
        this.enchantmentKey = enchantmentKey;
        this.enchantment = enchantment;
        this.enchantLevel = enchantLevel;
    }

    public ResourceKey<Enchantment> enchantmentKey() {
        return enchantmentKey;
    }

    public int enchantLevel() {
        return enchantLevel;
    }

    public Holder<Enchantment> holderFor(Level level) {
        return enchantment;
    }

    /**
     * Unlike Ars Nouveau, which also needs the reagent to hold this enchantment at one level below
     * and no incompatible enchantment, this stub checks only the item kind and the pedestals.
     */
    @Override
    public boolean matches(ApparatusRecipeInput input, Level level) {
        ItemStack reagent = input.catalyst();
        return (reagent.is(Items.BOOK) || reagent.is(Items.ENCHANTED_BOOK) || enchantment.value().canEnchant(reagent))
                && IEnchantingRecipe.pedestalsMatch(pedestalItems(), input.pedestals());
    }

    @Override
    public ItemStack assemble(ApparatusRecipeInput input, HolderLookup.Provider registries) {
        ItemStack reagent = input.catalyst();
        ItemStack result = reagent.is(Items.BOOK) ? new ItemStack(Items.ENCHANTED_BOOK) : reagent.copyWithCount(1);
        result.enchant(enchantment, enchantLevel);
        return result;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.enchant(enchantment, enchantLevel);
        return book;
    }
}
