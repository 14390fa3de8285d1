// Stand-in for Mekanism's SyncableBoolean: only the members this mod calls.
package mekanism.common.inventory.container.sync;

public class SyncableBoolean {
}
