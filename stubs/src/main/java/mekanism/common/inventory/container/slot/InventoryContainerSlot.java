// Stand-in for Mekanism's InventoryContainerSlot: only the members this mod calls.
package mekanism.common.inventory.container.slot;

public class InventoryContainerSlot {
}
