// Stand-in for Mekanism's SyncableItemStack: only the members this mod calls.
package mekanism.common.inventory.container.sync;

public class SyncableItemStack {
}
