// Stand-in for Mekanism's InputInventorySlot: only the members this mod calls.
package mekanism.common.inventory.slot;

public class InputInventorySlot {
}
