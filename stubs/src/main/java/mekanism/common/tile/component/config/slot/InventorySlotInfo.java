// Stand-in for Mekanism's InventorySlotInfo: only the members this mod calls.
package mekanism.common.tile.component.config.slot;

public class InventorySlotInfo {
}
