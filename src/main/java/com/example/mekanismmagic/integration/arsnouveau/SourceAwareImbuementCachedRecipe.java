/*
 * Runs a single-item imbuement recipe for Mekanism that only makes progress while Source is
 * available and only yields output once that Source is committed. The superclass receives a view
 * of the input handler: matching reads the stack converted by
 * ArsNouveauRecipeBridge.recipeInputView, while consumption and capacity checks go to the physical
 * handler. Each tick, calculateOperationsThisTick checks the recipe context and the physical
 * input, then Source availability, and only then defers to the superclass. finishProcessing
 * commits the Source and lets the superclass produce output only when that commit succeeds.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import java.util.function.BooleanSupplier;

import mekanism.api.functions.ConstantPredicates;
import mekanism.api.recipes.cache.CachedRecipe;
import mekanism.api.recipes.cache.OneInputCachedRecipe;
import mekanism.api.recipes.ingredients.InputIngredient;
import mekanism.api.recipes.inputs.IInputHandler;
import mekanism.api.recipes.outputs.IOutputHandler;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public final class SourceAwareImbuementCachedRecipe
        extends OneInputCachedRecipe<@NotNull ItemStack, @NotNull ItemStack, ImbuementFactoryRecipe> {

    /**
     * Called once per finishing tick with work to do; returning false means nothing is output for
     * that tick.
     */
    private final BooleanSupplier commitSource;
    private final BooleanSupplier recipeContextValid;
    private final BooleanSupplier hasSource;
    private final IInputHandler<@NotNull ItemStack> physicalInput;

    public SourceAwareImbuementCachedRecipe(
            ImbuementFactoryRecipe recipe,
            BooleanSupplier recheckAllErrors,
            IInputHandler<@NotNull ItemStack> inputHandler,
            IOutputHandler<@NotNull ItemStack> outputHandler,
            BooleanSupplier recipeContextValid,
            BooleanSupplier hasSource,
            BooleanSupplier commitSource) {
        // Both empty checks use ITEM_EMPTY, and the input handler given to the superclass is the
        // converted view, not the physical handler.
        super(recipe, recheckAllErrors, matchingView(inputHandler), outputHandler,
                recipe::getInput, recipe::getOutput,
                ConstantPredicates.ITEM_EMPTY, ConstantPredicates.ITEM_EMPTY);
        this.commitSource = commitSource;
        this.recipeContextValid = recipeContextValid;
        this.hasSource = hasSource;
        this.physicalInput = inputHandler;
    }

    @Override
    public boolean isInputValid() {
        // Only the recipe context and the physical input are checked here; missing Source is
        // handled separately in calculateOperationsThisTick.
        return recipeContextValid.getAsBoolean() && getRecipe().test(physicalInput.getInput());
    }

    @Override
    protected void calculateOperationsThisTick(CachedRecipe.OperationTracker tracker) {
        if (!isInputValid()) {
            tracker.mismatchedRecipe();
            return;
        }
        // Missing Source reports zero operations rather than a mismatch, so this recipe stays the
        // selected one and simply idles until Source is present.
        if (!hasSource.getAsBoolean()) {
            tracker.updateOperations(0);
            return;
        }
        super.calculateOperationsThisTick(tracker);
    }

    /**
     * Only getInput and getRecipeInput go through the recipe view; use and
     * calculateOperationsCanSupport go unchanged to the physical handler, so real items are
     * consumed and counted.
     */
    private static IInputHandler<@NotNull ItemStack> matchingView(IInputHandler<@NotNull ItemStack> physical) {
        return new IInputHandler<>() {
            @Override
            public @NotNull ItemStack getInput() {
                // Recipes are matched against the recipe view of the physical input.
                return ArsNouveauRecipeBridge.recipeInputView(physical.getInput());
            }

            @Override
            public @NotNull ItemStack getRecipeInput(@NotNull InputIngredient<@NotNull ItemStack> ingredient) {
                ItemStack clean = getInput();
                // An empty view gives ItemStack.EMPTY without asking the ingredient for a matching
                // instance.
                return clean.isEmpty() ? ItemStack.EMPTY : ingredient.getMatchingInstance(clean);
            }

            @Override
            public void use(@NotNull ItemStack recipeInput, int operations) {
                physical.use(recipeInput, operations);
            }

            @Override
            public void calculateOperationsCanSupport(
                    @NotNull CachedRecipe.OperationTracker tracker,
                    @NotNull ItemStack recipeInput,
                    int usageMultiplier) {
                physical.calculateOperationsCanSupport(tracker, recipeInput, usageMultiplier);
            }
        };
    }

    @Override
    protected void finishProcessing(int operations) {
        // Output is only produced when the Source can be committed.
        if (operations > 0 && commitSource.getAsBoolean()) {
            super.finishProcessing(operations);
        }
    }
}
