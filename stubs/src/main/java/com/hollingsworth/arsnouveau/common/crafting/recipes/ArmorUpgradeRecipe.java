// Stand-in for Ars Nouveau's ArmorUpgradeRecipe: only the members this mod calls.
package com.hollingsworth.arsnouveau.common.crafting.recipes;

import com.hollingsworth.arsnouveau.api.registry.PerkRegistry;
import com.hollingsworth.arsnouveau.setup.registry.DataComponentRegistry;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

/** Raises a perk-holding armor piece to the recipe's tier. */
public class ArmorUpgradeRecipe extends EnchantingApparatusRecipe {
    private final int tier;

    public ArmorUpgradeRecipe(List<Ingredient> pedestalItems, int sourceCost, int tier) {
        super(Ingredient.EMPTY, ItemStack.EMPTY, pedestalItems, sourceCost);
        this.tier = tier;
    }

    @Override
    public boolean matches(ApparatusRecipeInput input, Level level) {
        ItemStack armor = input.catalyst();
        return PerkRegistry.getPerkProviderItems().contains(armor.getItem())
                && armor.getOrDefault(DataComponentRegistry.ARMOR_PERKS.get(), 0) == tier - 1
                && IEnchantingRecipe.pedestalsMatch(pedestalItems(), input.pedestals());
    }

    @Override
    public ItemStack assemble(ApparatusRecipeInput input, HolderLookup.Provider registries) {
        ItemStack armor = input.catalyst().copy();
        armor.set(DataComponentRegistry.ARMOR_PERKS.get(), tier);
        return armor;
    }
}
