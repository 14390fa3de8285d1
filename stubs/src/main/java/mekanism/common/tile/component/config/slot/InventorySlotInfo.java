// Stand-in for Mekanism's InventorySlotInfo: only the members this mod calls.
package mekanism.common.tile.component.config.slot;

import java.util.List;

import mekanism.api.inventory.IInventorySlot;

public class InventorySlotInfo implements ISlotInfo {
    private final boolean canInput;
    private final boolean canOutput;
    private final List<IInventorySlot> slots;

    public InventorySlotInfo(boolean canInput, boolean canOutput, List<? extends IInventorySlot> slots) {
        this.canInput = canInput;
        this.canOutput = canOutput;
        this.slots = List.copyOf(slots);
    }

    @Override
    public boolean canInput() {
        return canInput;
    }

    @Override
    public boolean canOutput() {
        return canOutput;
    }

    public List<IInventorySlot> getSlots() {
        return slots;
    }
}
