// Stand-in for Mekanism's SyncableLong: only the members this mod calls.
package mekanism.common.inventory.container.sync;

public class SyncableLong {
}
