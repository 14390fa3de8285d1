/*
 * Wraps a Nature's Altar factory recipe in Mekanism's one-input cached recipe and gates it on aura
 * through caller-supplied checks. isInputValid also requires selectionValid. Each tick, after the
 * normal checks, calculateOperationsThisTick zeroes the operations and records NOT_ENOUGH_AURA
 * when creative aura is off and no aura is available. finishProcessing completes a single
 * operation only after creative aura or a successful commitAura, and then calls onCommitted.
 */
package com.example.mekanismmagic.integration.naturesaura;

import java.util.Objects;
import java.util.function.BooleanSupplier;

import mekanism.api.functions.ConstantPredicates;
import mekanism.api.recipes.cache.CachedRecipe;
import mekanism.api.recipes.cache.OneInputCachedRecipe;
import mekanism.api.recipes.inputs.IInputHandler;
import mekanism.api.recipes.outputs.IOutputHandler;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * Commits the aura cost before finishing a single operation. Creative aura bypasses
 * all aura checks and consumption.
 */
public final class AuraAwareNatureAltarCachedRecipe
        extends OneInputCachedRecipe<@NotNull ItemStack, @NotNull ItemStack, NatureAltarFactoryRecipe> {

    /**
     * Reported to the tracker when the aura check blocks processing, so the machine can show its
     * own cause.
     */
    public static final CachedRecipe.OperationTracker.RecipeError NOT_ENOUGH_AURA =
            CachedRecipe.OperationTracker.RecipeError.create();

    private final BooleanSupplier selectionValid;
    private final BooleanSupplier creativeAura;
    private final BooleanSupplier auraAvailable;
    private final BooleanSupplier commitAura;
    private final Runnable onCommitted;

    public AuraAwareNatureAltarCachedRecipe(NatureAltarFactoryRecipe recipe,
                                            BooleanSupplier recheckAllErrors,
                                            IInputHandler<@NotNull ItemStack> inputHandler,
                                            IOutputHandler<@NotNull ItemStack> outputHandler,
                                            BooleanSupplier selectionValid,
                                            BooleanSupplier creativeAura,
                                            BooleanSupplier auraAvailable,
                                            BooleanSupplier commitAura,
                                            Runnable onCommitted) {
        // Input and output come from the recipe's getters, and both empty checks use ITEM_EMPTY.
        super(recipe, recheckAllErrors, inputHandler, outputHandler,
                recipe::getInput, recipe::getOutput,
                ConstantPredicates.ITEM_EMPTY, ConstantPredicates.ITEM_EMPTY);
        this.selectionValid = Objects.requireNonNull(selectionValid, "selectionValid");
        this.creativeAura = Objects.requireNonNull(creativeAura, "creativeAura");
        this.auraAvailable = Objects.requireNonNull(auraAvailable, "auraAvailable");
        this.commitAura = Objects.requireNonNull(commitAura, "commitAura");
        this.onCommitted = Objects.requireNonNull(onCommitted, "onCommitted");
    }

    @Override public boolean isInputValid() {
        return selectionValid.getAsBoolean() && super.isInputValid();
    }

    @Override protected void calculateOperationsThisTick(CachedRecipe.OperationTracker tracker) {
        super.calculateOperationsThisTick(tracker);
        // Runs only while the tracker is still checking, so errors already raised by the base
        // checks are not overwritten.
        if (tracker.shouldContinueChecking() && !creativeAura.getAsBoolean()
                && !auraAvailable.getAsBoolean()) {
            tracker.updateOperations(0);
            tracker.addError(NOT_ENOUGH_AURA);
        }
    }

    @Override protected void finishProcessing(int operations) {
        if (operations <= 0) {
            return;
        }
        // Only exactly one operation is finished per call; any larger count does nothing at all.
        if (operations != 1) {
            return;
        }
        // Aura is committed before the base class consumes input and produces output, so a failed
        // commit leaves the inputs untouched and skips onCommitted. commitAura is not called when
        // creative aura is on.
        if (creativeAura.getAsBoolean() || commitAura.getAsBoolean()) {
            super.finishProcessing(operations);
            onCommitted.run();
        }
    }
}
