// Stand-in for Mekanism's OutputInventorySlot: only the members this mod calls.
package mekanism.common.inventory.slot;

public class OutputInventorySlot {
}
