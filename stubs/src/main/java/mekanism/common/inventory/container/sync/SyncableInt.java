// Stand-in for Mekanism's SyncableInt: only the members this mod calls.
package mekanism.common.inventory.container.sync;

public class SyncableInt {
}
