/*
 * Wraps one imbuement as a Mekanism single-input, single-output recipe whose input always needs
 * exactly one item, and keeps the imbuement's id, a non-negative Source cost and its pedestal
 * ingredients as catalysts. catalystsMatch decides whether a set of held stacks covers every
 * catalyst with a distinct stack, and usesCatalyst tells whether a single stack could serve any of
 * them.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import com.hollingsworth.arsnouveau.common.crafting.recipes.ImbuementRecipe;

import java.util.List;
import java.util.Objects;

import mekanism.api.recipes.ItemStackToItemStackRecipe;
import mekanism.api.recipes.basic.BasicItemStackToItemStackRecipe;
import mekanism.api.recipes.ingredients.ItemStackIngredient;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * Presents one Ars Nouveau imbuement as a Mekanism one-to-one item recipe. Its pedestal items are
 * the catalysts the factory's library must hold.
 */
public final class ImbuementFactoryRecipe extends BasicItemStackToItemStackRecipe {
    private static final RecipeType<ItemStackToItemStackRecipe> TYPE = new RecipeType<>() {
    };
    private final ResourceLocation imbuementId;
    private final int sourceCost;
    private final List<Ingredient> catalysts;

    public ImbuementFactoryRecipe(ResourceLocation imbuementId, ImbuementRecipe recipe) {
        super(ItemStackIngredient.of(new SizedIngredient(Objects.requireNonNull(recipe, "recipe").input(), 1)),
                recipe.output(), TYPE);
        this.imbuementId = imbuementId;
        // A negative Source cost from the imbuement counts as zero.
        this.sourceCost = Math.max(0, recipe.source());
        this.catalysts = recipe.pedestalItems();
    }

    public ResourceLocation imbuementId() {
        return imbuementId;
    }

    public int sourceCost() {
        return sourceCost;
    }

    public List<Ingredient> catalysts() {
        return catalysts;
    }

    /** True when every catalyst ingredient finds a different non-empty stack among the held ones. */
    public boolean catalystsMatch(List<ItemStack> held) {
        return assign(held, 0, new boolean[held.size()]);
    }

    public boolean usesCatalyst(ItemStack stack) {
        return !stack.isEmpty() && catalysts.stream().anyMatch(catalyst -> catalyst.test(stack));
    }

    /**
     * Backtracking search over catalyst rows: each row claims an unused matching stack, and if
     * later rows then fail, the claim is released and the next stack is tried. Example: catalysts
     * [A or B, A] and held [A, B]; row 0 first takes A, row 1 finds no A left, so row 0 retries
     * with B and row 1 takes A. An empty catalyst list always matches.
     */
    private boolean assign(List<ItemStack> held, int row, boolean[] used) {
        if (row == catalysts.size()) {
            return true;
        }
        for (int i = 0; i < held.size(); i++) {
            if (used[i] || held.get(i).isEmpty() || !catalysts.get(row).test(held.get(i))) {
                continue;
            }
            used[i] = true;
            if (assign(held, row + 1, used)) {
                return true;
            }
            used[i] = false;
        }
        return false;
    }

    @Override
    public List<ItemStack> getOutputDefinition() {
        return List.of(getOutputRaw().copy());
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPELESS_RECIPE;
    }
}
