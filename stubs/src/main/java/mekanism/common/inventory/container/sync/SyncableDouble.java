// Stand-in for Mekanism's SyncableDouble: only the members this mod calls.
package mekanism.common.inventory.container.sync;

public class SyncableDouble {
}
