// Stand-in for Mekanism's InventorySlotHelper: only the members this mod calls.
package mekanism.common.capabilities.holder.slot;

public class InventorySlotHelper {
}
