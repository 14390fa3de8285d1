// Stand-in for Mekanism's IInventorySlot: only the members this mod calls.
package mekanism.api.inventory;

public interface IInventorySlot {
}
