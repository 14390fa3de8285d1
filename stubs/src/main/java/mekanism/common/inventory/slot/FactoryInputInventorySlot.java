// Stand-in for Mekanism's FactoryInputInventorySlot: only the members this mod calls.
package mekanism.common.inventory.slot;

/**
 * Empty here, while in Mekanism this class is an input slot that extends InputInventorySlot.
 */
public class FactoryInputInventorySlot {
}
