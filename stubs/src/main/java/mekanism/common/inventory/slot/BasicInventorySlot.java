// Stand-in for Mekanism's BasicInventorySlot: only the members this mod calls.
package mekanism.common.inventory.slot;

public class BasicInventorySlot {
}
