package com.example.mekanismmagic.blockentity;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;

import java.util.List;
import java.util.Set;

import mekanism.api.energy.IEnergyContainer;
import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.cache.CachedRecipe.OperationTracker.RecipeError;
import mekanism.common.tile.factory.TileEntityItemToItemFactory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A factory of this mod (spirit, imbuement) whose lanes each turn one input item into their
 * output, and whose input and output slots pattern automation fills and empties lane by lane.
 */
public abstract class NativeItemToItemFactoryBlockEntity<RECIPE> extends TileEntityItemToItemFactory<RECIPE>
        implements IMekanismMagicAutomation {

    protected NativeItemToItemFactoryBlockEntity(Holder<Block> block, BlockPos pos, BlockState state, List<RecipeError> errorTypes,
            Set<RecipeError> globalErrorTypes) {
        super(block, pos, state, errorTypes, globalErrorTypes);
    }

    @Override
    public RECIPE getRecipe(int cacheIndex) {
        return findRecipe(cacheIndex, inputSlots.get(cacheIndex).getStack(), null, outputSlots.get(cacheIndex));
    }

    @Override
    protected int getNeededInput(RECIPE recipe, ItemStack inputStack) {
        return 1;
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
