package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.integration.occultism.SpiritFactoryRecipe;
import com.jerry.mekextras.common.tile.factory.TileEntityExtraItemToItemFactory;

import java.util.List;
import java.util.Set;

import mekanism.api.Upgrade;
import mekanism.api.energy.IEnergyContainer;
import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.cache.CachedRecipe;
import mekanism.api.recipes.cache.CachedRecipe.OperationTracker.RecipeError;
import mekanism.common.util.MekanismUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Mekanism Extras tiers of the spirit factory (absolute to infinite): the same spirit work as
 * the base spirit factory, on one lane per process of the extra tier.
 */
public final class ExtraSpiritFactoryBlockEntity extends TileEntityExtraItemToItemFactory<SpiritFactoryRecipe>
        implements IMekanismMagicAutomation {

    public ExtraSpiritFactoryBlockEntity(Holder<Block> block, BlockPos pos, BlockState state) {
        super(block, pos, state, List.of(RecipeError.NOT_ENOUGH_INPUT, RecipeError.NOT_ENOUGH_OUTPUT_SPACE,
                RecipeError.INPUT_DOESNT_PRODUCE_OUTPUT, RecipeError.NOT_ENOUGH_ENERGY), Set.of(RecipeError.NOT_ENOUGH_ENERGY));
    }

    @Override
    protected SpiritFactoryRecipe findRecipe(int cacheIndex, ItemStack inStack, IInventorySlot fuelSlot, IInventorySlot outputSlot) {
        return SpiritFactoryRecipe.find(level, inStack, outputSlot);
    }

    @Override
    public SpiritFactoryRecipe getRecipe(int cacheIndex) {
        return findRecipe(cacheIndex, inputSlots.get(cacheIndex).getStack(), null, outputSlots.get(cacheIndex));
    }

    @Override
    protected int getNeededInput(SpiritFactoryRecipe recipe, ItemStack inputStack) {
        return 1;
    }

    @Override
    public boolean isValidInputItem(ItemStack stack) {
        return SpiritFactoryRecipe.isInput(level, stack);
    }

    @Override
    public CachedRecipe<SpiritFactoryRecipe> createNewCachedRecipe(SpiritFactoryRecipe recipe, int cacheIndex) {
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
            ticksRequired = MekanismUtils.getTicks(this, SpiritFactoryRecipe.TICKS);
        }
    }

    @Override
    public ResourceLocation mekanismMagicMachineId() {
        return BuiltInRegistries.BLOCK.getKey(getBlockState().getBlock());
    }

    @Override
    public List<IInventorySlot> mekanismMagicPatternInputs() {
        return List.copyOf(inputSlots);
    }

    @Override
    public List<IInventorySlot> mekanismMagicPatternOutputs() {
        return List.copyOf(outputSlots);
    }

    @Override
    public List<IInventorySlot> mekanismMagicPersistentInputs() {
        return List.of();
    }

    @Override
    public boolean mekanismMagicGroupParallelItemInputs() {
        return true;
    }

    @Override
    public boolean mekanismMagicSupportsPatternAutomation() {
        return true;
    }

    @Override
    public boolean mekanismMagicIsBusy() {
        return getActive();
    }

    @Override
    public IEnergyContainer mekanismMagicEnergyContainer() {
        return energyContainer;
    }
}
