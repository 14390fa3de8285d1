// Stand-in for Mekanism's InventoryContainerSlot: only the members this mod calls.
package mekanism.common.inventory.container.slot;

import mekanism.api.inventory.IInventorySlot;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The menu slot of one machine inventory slot. */
public class InventoryContainerSlot extends Slot {
    private final IInventorySlot slot;

    public InventoryContainerSlot(IInventorySlot slot, int x, int y) {
        super(null, 0, x, y);
        this.slot = slot;
    }

    public IInventorySlot getInventorySlot() {
        return slot;
    }

    @Override
    public ItemStack getItem() {
        return slot.getStack();
    }
}
