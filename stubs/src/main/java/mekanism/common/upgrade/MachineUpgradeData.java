// Stand-in for Mekanism's MachineUpgradeData: only the members this mod calls.
package mekanism.common.upgrade;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.energy.IEnergyContainer;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.inventory.slot.EnergyInventorySlot;
import mekanism.common.tile.component.ITileComponent;
import mekanism.common.tile.interfaces.IRedstoneControl;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** A snapshot of a machine taken for its upgrade: stacks and component state are copied. */
public class MachineUpgradeData implements IUpgradeData {
    public final boolean redstone;
    public final IRedstoneControl.RedstoneControl controlType;
    /** The replaced machine's buffer itself. */
    public final IEnergyContainer energyContainer;
    public final int[] progress;
    public final ItemStack energyStack;
    public final List<ItemStack> inputStacks = new ArrayList<>();
    public final List<ItemStack> outputStacks = new ArrayList<>();
    public final boolean sorting;
    public final CompoundTag components = new CompoundTag();

    public MachineUpgradeData(HolderLookup.Provider registries, boolean redstone, IRedstoneControl.RedstoneControl controlType,
            IEnergyContainer energyContainer, int[] progress, EnergyInventorySlot energySlot, List<IInventorySlot> inputSlots,
            List<IInventorySlot> outputSlots, boolean sorting, List<ITileComponent> components) {
        this.redstone = redstone;
        this.controlType = controlType;
        this.energyContainer = energyContainer;
        this.progress = progress.clone();
        this.energyStack = energySlot == null ? ItemStack.EMPTY : energySlot.getStack().copy();
        inputSlots.forEach(slot -> inputStacks.add(slot.getStack().copy()));
        outputSlots.forEach(slot -> outputStacks.add(slot.getStack().copy()));
        this.sorting = sorting;
        components.forEach(component -> component.write(this.components, registries));
    }
}
