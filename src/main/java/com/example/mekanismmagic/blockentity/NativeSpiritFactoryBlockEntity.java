/*
 * Runs spirit factory recipes in several parallel lanes. Each lane finds its recipe through
 * SpiritFactoryRecipe and builds a Mekanism cached recipe wired to that lane's own handlers,
 * progress and error slot. All lanes share one energy container and one ticksRequired value. Speed
 * upgrades rewrite ticksRequired, and the running caches read it again each time.
 */
package com.example.mekanismmagic.blockentity;

import com.example.mekanismmagic.integration.occultism.SpiritFactoryRecipe;

import java.util.List;
import java.util.Set;

import mekanism.api.Upgrade;
import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.cache.CachedRecipe;
import mekanism.api.recipes.cache.CachedRecipe.OperationTracker.RecipeError;
import mekanism.common.util.MekanismUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Occultism spirit factory (basic to ultimate): a Mekanism factory whose lanes each run spirit
 * fire and crushing recipes with energy, one input item into its output. The Mekanism Extras tiers
 * extend it with their own lane count.
 */
public class NativeSpiritFactoryBlockEntity extends NativeItemToItemFactoryBlockEntity<SpiritFactoryRecipe> {

    public NativeSpiritFactoryBlockEntity(Holder<Block> block, BlockPos pos, BlockState state) {
        // The first list names the four recipe errors this factory reports. The second set picks
        // out the energy shortage, the one error that comes from the shared energy container
        // rather than from a lane's items.
        super(block, pos, state, List.of(RecipeError.NOT_ENOUGH_INPUT, RecipeError.NOT_ENOUGH_OUTPUT_SPACE,
                RecipeError.INPUT_DOESNT_PRODUCE_OUTPUT, RecipeError.NOT_ENOUGH_ENERGY), Set.of(RecipeError.NOT_ENOUGH_ENERGY));
    }

    @Override
    protected SpiritFactoryRecipe findRecipe(int cacheIndex, ItemStack inStack, IInventorySlot fuelSlot, IInventorySlot outputSlot) {
        // The lookup depends only on the level, the lane's input stack and its output slot, so
        // lanes holding the same input find the same recipe.
        return SpiritFactoryRecipe.find(level, inStack, outputSlot);
    }

    @Override
    public boolean isValidInputItem(ItemStack stack) {
        // Input acceptance asks the recipe type directly, so an item is valid exactly when some
        // spirit factory recipe takes it.
        return SpiritFactoryRecipe.isInput(level, stack);
    }

    @Override
    public CachedRecipe<SpiritFactoryRecipe> createNewCachedRecipe(SpiritFactoryRecipe recipe, int cacheIndex) {
        // Every per-lane array is indexed by cacheIndex, so each lane keeps its own error recheck,
        // handlers, progress and active state. Energy per tick and required ticks are passed as
        // suppliers, so upgrade changes reach existing caches without rebuilding them.
        return recipe.cache(recheckAllRecipeErrors[cacheIndex], inputHandlers[cacheIndex], outputHandlers[cacheIndex])
                .setCanHolderFunction(this::canFunction)
                .setActive(active -> setActiveState(active, cacheIndex))
                .setEnergyRequirements(() -> MekanismUtils.getEnergyPerTick(this, SpiritFactoryRecipe.ENERGY_PER_TICK), energyContainer)
                .setRequiredTicks(() -> ticksRequired)
                .setOperatingTicksChanged(value -> progress[cacheIndex] = value)
                .setErrorsChanged(errors -> errorTracker.onErrorsChanged(errors, cacheIndex))
                .setOnFinish(this::markForSave);
    }

    /** Speed upgrades shorten every lane's operation. */
    @Override
    public void recalculateUpgrades(Upgrade upgrade) {
        super.recalculateUpgrades(upgrade);
        if (upgrade == Upgrade.SPEED) {
            // Only a speed upgrade recomputes the operation length from the recipe's base TICKS.
            // Other upgrades leave ticksRequired as it was.
            ticksRequired = MekanismUtils.getTicks(this, SpiritFactoryRecipe.TICKS);
        }
    }

    @Override
    public List<IInventorySlot> mekanismMagicPersistentInputs() {
        // The empty list means no slot of this factory is treated as a persistent input.
        return List.of();
    }
}
