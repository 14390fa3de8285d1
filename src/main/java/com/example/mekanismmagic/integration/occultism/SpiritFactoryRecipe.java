/*
 * Adapts Occultism's spirit fire and crushing recipes into one-input, one-output operations for a
 * Mekanism factory lane. all() rebuilds the list from the level's recipe manager on every call,
 * with spirit fire recipes first. find() and isInput() both scan that list. cache() wraps a chosen
 * recipe in a Mekanism OneInputCachedRecipe, which takes one matching input item per operation and
 * produces a copy of the output. The timing and energy constants are the same for every recipe.
 */
package com.example.mekanismmagic.integration.occultism;

import com.example.mekanismmagic.integration.ModCompatibility;
import com.klikli_dev.occultism.registry.OccultismRecipes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.cache.CachedRecipe;
import mekanism.api.recipes.cache.OneInputCachedRecipe;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import mekanism.api.recipes.inputs.IInputHandler;
import mekanism.api.recipes.outputs.IOutputHandler;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * One operation of a spirit factory lane: an Occultism spirit fire or crushing recipe, one input
 * item into its output. The spirits do the work, so every recipe takes the factory's ticks and
 * energy.
 */
public record SpiritFactoryRecipe(ResourceLocation id, Ingredient input, ItemStack output) implements Predicate<ItemStack> {
    /**
     * At 50 energy per tick, 200 ticks cost 200 × 50 = 10,000 energy, which equals
     * ENERGY_PER_PROCESS, so one full buffer pays for exactly one operation.
     */
    public static final int TICKS = 200;
    public static final long ENERGY_PER_TICK = 50L;
    /** Energy buffer per lane. */
    public static final long ENERGY_PER_PROCESS = 10_000L;

    @Override
    public boolean test(ItemStack stack) {
        // An empty stack never matches, even if the ingredient would accept it.
        return !stack.isEmpty() && input.test(stack);
    }

    /**
     * Spirit fire recipes first, then crushing ones, each in the recipe manager's order; none
     * without Occultism, whose classes are reached only past that check.
     */
    public static List<SpiritFactoryRecipe> all(Level level) {
        List<SpiritFactoryRecipe> recipes = new ArrayList<>();
        // A null level or a missing Occultism gives an empty, modifiable list. Because the return
        // comes before the loops, OccultismRecipes is never touched without the mod.
        if (level == null || !ModCompatibility.occultismLoaded()) {
            return recipes;
        }
        for (var holder : level.getRecipeManager().getAllRecipesFor(OccultismRecipes.SPIRIT_FIRE_TYPE)) {
            // The input ingredient and output stack are taken as they are from Occultism's recipe
            // fields. The output is not copied here.
            recipes.add(new SpiritFactoryRecipe(holder.id(), holder.value().input, holder.value().output));
        }
        for (var holder : level.getRecipeManager().getAllRecipesFor(OccultismRecipes.CRUSHING_TYPE)) {
            recipes.add(new SpiritFactoryRecipe(holder.id(), holder.value().input, holder.value().output));
        }
        return recipes;
    }

    /** The first recipe taking the input whose output still fits the lane's output slot, or null. */
    public static SpiritFactoryRecipe find(Level level, ItemStack input, IInventorySlot outputSlot) {
        // A null output slot counts as empty, so any recipe's output fits.
        ItemStack existing = outputSlot == null ? ItemStack.EMPTY : outputSlot.getStack();
        for (SpiritFactoryRecipe recipe : all(level)) {
            // && binds tighter than ||, so the test is: the input matches AND (the slot is empty
            // OR (same item and components AND the counts fit)). For example, 60 items in a slot
            // of 64 accept an output of 4 (64 ≤ 64) but reject 5 (65), and the scan moves on to
            // the next recipe.
            if (recipe.test(input) && (existing.isEmpty() || ItemStack.isSameItemSameComponents(existing, recipe.output)
                    && existing.getCount() + recipe.output.getCount() <= existing.getMaxStackSize())) {
                return recipe;
            }
        }
        return null;
    }

    /**
     * The full recipe list is rebuilt on each call. An empty stack, no level or no Occultism gives
     * false.
     */
    public static boolean isInput(Level level, ItemStack stack) {
        return all(level).stream().anyMatch(recipe -> recipe.test(stack));
    }

    /** A lane's cached recipe: one input item used and the output made per operation. */
    public CachedRecipe<SpiritFactoryRecipe> cache(BooleanSupplier recheckAllErrors, IInputHandler<ItemStack> inputHandler,
            IOutputHandler<ItemStack> outputHandler) {
        // The input is sized to 1, so each operation takes exactly one item. The output factory
        // returns a copy, so the produced stack never shares the record's stack.
        // ItemStack::isEmpty serves as the empty check for both input and output.
        return new OneInputCachedRecipe<ItemStack, ItemStack, SpiritFactoryRecipe>(this, recheckAllErrors, inputHandler, outputHandler,
                () -> ItemStackIngredient.of(new SizedIngredient(input, 1)), stack -> output.copy(), ItemStack::isEmpty,
                ItemStack::isEmpty) {
        };
    }
}
