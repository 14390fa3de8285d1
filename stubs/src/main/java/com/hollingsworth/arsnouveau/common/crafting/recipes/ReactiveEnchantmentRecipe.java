// Stand-in for Ars Nouveau's ReactiveEnchantmentRecipe: only the members this mod calls.
package com.hollingsworth.arsnouveau.common.crafting.recipes;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.Enchantment;

/** The enchantment recipe of the reactive enchantment. */
public class ReactiveEnchantmentRecipe extends EnchantmentRecipe {
    public ReactiveEnchantmentRecipe(List<Ingredient> pedestalItems, ResourceKey<Enchantment> enchantmentKey,
            Holder<Enchantment> enchantment, int enchantLevel, int sourceCost) {
        super(pedestalItems, enchantmentKey, enchantment, enchantLevel, sourceCost);
    }
}
