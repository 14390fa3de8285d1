// Stand-in for Mekanism's EnergyInventorySlot: only the members this mod calls.
package mekanism.common.inventory.slot;

public class EnergyInventorySlot {
}
