// Stand-in for Forbidden & Arcanus's ClibanoRecipe: one or two inputs burnt into a result, with times per fire,
// a minimum fire, an optional enhancer, an optional residue chance and experience.
package com.stal111.forbidden_arcanus.common.item.crafting;

import com.stal111.forbidden_arcanus.common.block.entity.clibano.ClibanoCookingTimes;
import com.stal111.forbidden_arcanus.common.block.entity.clibano.ClibanoFireType;
import com.stal111.forbidden_arcanus.common.block.entity.clibano.residue.ResidueType;
import com.stal111.forbidden_arcanus.common.item.enhancer.EnhancerDefinition;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;

public record ClibanoRecipe(List<Ingredient> ingredients, ItemStack result, ClibanoCookingTimes cookingTimes,
                            ClibanoFireType requiredFireType, Optional<Holder<EnhancerDefinition>> requiredEnhancer,
                            Optional<ResidueChance> residueChance, float experience) {
    public boolean isDoubleRecipe() {
        return ingredients.size() == 2;
    }

    public List<Ingredient> getIngredients() {
        return ingredients;
    }

    /** A double recipe takes its two inputs in either order; a single one needs the second slot empty. */
    public boolean matches(ClibanoRecipeInput input, Level level, HolderSet<EnhancerDefinition> enhancers) {
        if (requiredEnhancer.isPresent() && !enhancers.contains(requiredEnhancer.get())) {
            return false;
        }
        if (!isDoubleRecipe()) {
            return input.second().isEmpty() && ingredients.getFirst().test(input.first());
        }
        Ingredient a = ingredients.get(0);
        Ingredient b = ingredients.get(1);
        return a.test(input.first()) && b.test(input.second()) || a.test(input.second()) && b.test(input.first());
    }

    public ItemStack assemble(ClibanoRecipeInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result.copy();
    }

    public record ResidueChance(Holder<ResidueType> type, double chance) {
    }
}
