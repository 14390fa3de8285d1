// Stand-in for Mekanism's InventorySlotHelper: only the members this mod calls.
package mekanism.common.capabilities.holder.slot;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.inventory.IInventorySlot;
import mekanism.common.tile.interfaces.ISideConfiguration;

/** Collects a tile's slots in order; the order is the slot index. */
public class InventorySlotHelper {
    private final List<IInventorySlot> slots = new ArrayList<>();

    protected InventorySlotHelper() {
    }

    public static InventorySlotHelper forSideWithConfig(ISideConfiguration tile) {
        // The tile is ignored here; Mekanism's helper uses it to expose slots per side.
        return new InventorySlotHelper();
    }

    public <SLOT extends IInventorySlot> SLOT addSlot(SLOT slot) {
        slots.add(slot);
        return slot;
    }

    public List<IInventorySlot> build() {
        return List.copyOf(slots);
    }
}
