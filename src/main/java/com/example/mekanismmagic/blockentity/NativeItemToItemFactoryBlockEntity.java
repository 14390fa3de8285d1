/*
 * Fills Mekanism's item-to-item factory with this mod's automation view and tier upgrade handling.
 * Each lane looks up its recipe from its own input and output slot and uses one input item per
 * operation. Pattern automation sees all lane input slots as one group it may spread a pattern
 * across, and all lane outputs as outputs. On a tier upgrade, NativeMachineUpgradeData extends
 * Mekanism's factory data, and a subclass tag is written in saveUpgradeState and read back in
 * loadUpgradeState.
 */
package com.example.mekanismmagic.blockentity;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import mekanism.api.energy.IEnergyContainer;
import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.cache.CachedRecipe.OperationTracker.RecipeError;
import mekanism.common.inventory.slot.EnergyInventorySlot;
import mekanism.common.tile.component.ITileComponent;
import mekanism.common.tile.factory.TileEntityItemToItemFactory;
import mekanism.common.tile.interfaces.IRedstoneControl.RedstoneControl;
import mekanism.common.upgrade.IUpgradeData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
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
        // The mod's default item sides, as the altar factories have, so automation reaches the lanes.
        DefaultMachineSideConfig.apply(configComponent);
    }

    @Override
    public RECIPE getRecipe(int cacheIndex) {
        // cacheIndex is the lane; the recipe is found from that lane's input and checked against
        // that lane's output slot.
        return findRecipe(cacheIndex, inputSlots.get(cacheIndex).getStack(), null, outputSlots.get(cacheIndex));
    }

    @Override
    protected int getNeededInput(RECIPE recipe, ItemStack inputStack) {
        // Each operation takes exactly one input item, whatever the recipe or the stack size.
        return 1;
    }

    @Override
    public ResourceLocation mekanismMagicMachineId() {
        return BuiltInRegistries.BLOCK.getKey(getBlockState().getBlock());
    }

    @Override
    public List<IInventorySlot> mekanismMagicPatternInputs() {
        // Returns copies, so automation cannot add or remove slots from the factory's own lists.
        return List.copyOf(inputSlots);
    }

    @Override
    public List<IInventorySlot> mekanismMagicPatternOutputs() {
        return List.copyOf(outputSlots);
    }

    @Override
    public boolean mekanismMagicGroupParallelItemInputs() {
        // True because a pattern's items may go into any of the parallel lanes.
        return true;
    }

    @Override
    public boolean mekanismMagicSupportsPatternAutomation() {
        return true;
    }

    /** One group: every pattern input, spread over the lanes' input slots. */
    @Override
    public Optional<List<ItemInputGroup>> mekanismMagicPlanExternalItemInputs(List<PatternStack> inputs, List<PatternStack> outputs) {
        return Optional.of(List.of(new ItemInputGroup(inputs, mekanismMagicPatternInputs())));
    }

    /** Mekanism's factory upgrade data, with the machine's AE settings and its own state carried along. */
    @Override
    public IUpgradeData getUpgradeData(HolderLookup.Provider registries) {
        // Built from the same fields Mekanism's own factory upgrade data uses. The subclass then
        // writes its extra tag into data.state before capture adds the shared machine state.
        FactoryUpgradeData data = new FactoryUpgradeData(registries, redstone, getControlType(), energyContainer, progress,
                energySlot, inputSlots, outputSlots, isSorting(), getComponents());
        saveUpgradeState(data.state, registries);
        return NativeMachineUpgradeData.capture(data, this, registries);
    }

    @Override
    public void parseUpgradeData(HolderLookup.Provider registries, IUpgradeData data) {
        // Mekanism restores its factory fields first, then the shared machine state, then the
        // subclass tag. The tag is read only when the data was made by a factory of this class, so
        // data from any other machine skips it.
        super.parseUpgradeData(registries, data);
        NativeMachineUpgradeData.restore(data, this, registries);
        if (data instanceof FactoryUpgradeData factory) loadUpgradeState(factory.state, registries);
    }

    /** Writes what the factory keeps beyond Mekanism's factory data across a tier upgrade; nothing by default. */
    protected void saveUpgradeState(CompoundTag state, HolderLookup.Provider registries) {
    }

    /** Reads what {@link #saveUpgradeState} wrote. */
    protected void loadUpgradeState(CompoundTag state, HolderLookup.Provider registries) {
    }

    private static final class FactoryUpgradeData extends NativeMachineUpgradeData {
        /**
         * Starts empty; saveUpgradeState fills it on the old tier and loadUpgradeState reads it on
         * the new one.
         */
        private final CompoundTag state = new CompoundTag();

        private FactoryUpgradeData(HolderLookup.Provider registries, boolean redstone, RedstoneControl controlType,
                IEnergyContainer energyContainer, int[] progress, EnergyInventorySlot energySlot, List<IInventorySlot> inputSlots,
                List<IInventorySlot> outputSlots, boolean sorting, List<ITileComponent> components) {
            super(registries, redstone, controlType, energyContainer, progress, energySlot, inputSlots, outputSlots, sorting,
                    components);
        }
    }

    @Override
    public boolean mekanismMagicIsBusy() {
        // Busy exactly while Mekanism's active flag is set.
        return getActive();
    }

    @Override
    public IEnergyContainer mekanismMagicEnergyContainer() {
        return energyContainer;
    }
}
