// Stand-in for Forbidden & Arcanus's ApplyModifierRecipe: a smithing recipe putting an item modifier on the base.
package com.stal111.forbidden_arcanus.common.item.crafting;

import com.stal111.forbidden_arcanus.common.item.modifier.ItemModifier;
import com.stal111.forbidden_arcanus.core.init.ModDataComponents;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.level.Level;

public record ApplyModifierRecipe(Ingredient template, Ingredient base, Ingredient addition,
                                  Holder<ItemModifier> modifier) implements SmithingRecipe {
    public boolean isTemplateIngredient(ItemStack stack) {
        return template.test(stack);
    }

    public boolean isBaseIngredient(ItemStack stack) {
        return base.test(stack);
    }

    public boolean isAdditionIngredient(ItemStack stack) {
        return addition.test(stack);
    }

    public boolean matches(SmithingRecipeInput input, Level level) {
        return template.test(input.template()) && base.test(input.base()) && addition.test(input.addition());
    }

    public ItemStack assemble(SmithingRecipeInput input, HolderLookup.Provider registries) {
        ItemStack result = input.base().copyWithCount(1);
        result.set(ModDataComponents.ITEM_MODIFIER, modifier);
        return result;
    }
}
