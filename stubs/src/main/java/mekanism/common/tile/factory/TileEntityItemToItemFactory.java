// Stand-in for Mekanism's TileEntityItemToItemFactory: only the members this mod calls.
package mekanism.common.tile.factory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import mekanism.api.IContentsListener;
import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.cache.CachedRecipe;
import mekanism.api.recipes.cache.CachedRecipe.OperationTracker.RecipeError;
import mekanism.api.recipes.inputs.IInputHandler;
import mekanism.api.recipes.inputs.InputHelper;
import mekanism.api.recipes.outputs.IOutputHandler;
import mekanism.api.recipes.outputs.OutputHelper;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.inventory.slot.InputInventorySlot;
import mekanism.common.inventory.slot.OutputInventorySlot;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.component.config.ConfigInfo;
import mekanism.common.tile.component.config.DataType;
import mekanism.common.tile.component.config.slot.InventorySlotInfo;
import mekanism.common.upgrade.IUpgradeData;
import mekanism.common.upgrade.MachineUpgradeData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A factory whose lanes each turn one input slot's item into one output slot's item. */
public abstract class TileEntityItemToItemFactory<RECIPE> extends TileEntityFactory<RECIPE> {
    // Set while the super constructor runs, so no initializers.
    protected List<IInventorySlot> inputSlots;
    protected List<IInventorySlot> outputSlots;
    protected IInputHandler<ItemStack>[] inputHandlers;
    protected IOutputHandler<ItemStack>[] outputHandlers;

    protected TileEntityItemToItemFactory(Holder<Block> block, BlockPos pos, BlockState state, List<RecipeError> errorTypes,
            Set<RecipeError> globalErrorTypes) {
        super(block, pos, state, errorTypes, globalErrorTypes);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void addSlots(InventorySlotHelper builder, IContentsListener listener, IContentsListener updateSortingListener) {
        inputSlots = new ArrayList<>();
        outputSlots = new ArrayList<>();
        inputHandlers = new IInputHandler[processCount()];
        outputHandlers = new IOutputHandler[processCount()];
        for (int process = 0; process < processCount(); process++) {
            int lane = process;
            IContentsListener laneListener = () -> {
                updateSortingListener.onContentsChanged();
                recipeCacheLookupMonitors[lane].onChange();
            };
            IInventorySlot input = builder.addSlot(InputInventorySlot.at(stack -> isValidInputItem(stack), laneListener,
                    7 + 20 * process, 13));
            IInventorySlot output = builder.addSlot(OutputInventorySlot.at(listener, 7 + 20 * process, 57));
            inputSlots.add(input);
            outputSlots.add(output);
            inputHandlers[process] = InputHelper.getInputHandler(input, RecipeError.NOT_ENOUGH_INPUT);
            outputHandlers[process] = OutputHelper.getOutputHandler(output, RecipeError.NOT_ENOUGH_OUTPUT_SPACE);
        }
        ConfigInfo items = configComponent.getConfig(TransmissionType.ITEM);
        if (items != null) {
            items.addSlotInfo(DataType.INPUT, new InventorySlotInfo(true, false, inputSlots));
            items.addSlotInfo(DataType.OUTPUT, new InventorySlotInfo(false, true, outputSlots));
            ejectorComponent.setOutputData(configComponent, TransmissionType.ITEM);
        }
    }

    /**
     * Always true in this stub; in Mekanism this method is abstract, and each factory checks the
     * stack against its own recipes.
     */
    public boolean isValidInputItem(ItemStack stack) {
        return true;
    }

    /** The recipe of a lane's input, when its output fits the lane's output slot. */
    protected abstract RECIPE findRecipe(int cacheIndex, ItemStack inStack, IInventorySlot fuelSlot, IInventorySlot outputSlot);

    protected RECIPE getRecipeForInput(int cacheIndex, ItemStack inStack, IInventorySlot outputSlot, IInventorySlot secondary,
            boolean updateCache) {
        return findRecipe(cacheIndex, inStack, secondary, outputSlot);
    }

    /** How many input items one operation uses. */
    protected abstract int getNeededInput(RECIPE recipe, ItemStack inputStack);

    protected boolean isCachedRecipeValid(CachedRecipe<RECIPE> cached, ItemStack stack) {
        return cached != null && cached.isInputValid();
    }

    /** Mekanism's factory upgrade data: settings, energy, progress and every lane's input and output. */
    @Override
    public IUpgradeData getUpgradeData(HolderLookup.Provider registries) {
        return new MachineUpgradeData(registries, redstone, getControlType(), energyContainer, progress, energySlot, inputSlots,
                outputSlots, isSorting(), getComponents());
    }

    /** A tier upgrade carries each lane's input and output over. */
    @Override
    public void parseUpgradeData(HolderLookup.Provider registries, IUpgradeData data) {
        super.parseUpgradeData(registries, data);
        if (data instanceof MachineUpgradeData machineData) {
            for (int lane = 0; lane < Math.min(inputSlots.size(), machineData.inputStacks.size()); lane++) {
                inputSlots.get(lane).setStack(machineData.inputStacks.get(lane));
            }
            for (int lane = 0; lane < Math.min(outputSlots.size(), machineData.outputStacks.size()); lane++) {
                outputSlots.get(lane).setStack(machineData.outputStacks.get(lane));
            }
        }
    }

    @Override
    public boolean isCachedRecipeStillValid(CachedRecipe<RECIPE> cached, int cacheIndex) {
        return isCachedRecipeValid(cached, inputSlots.get(cacheIndex).getStack());
    }
}
