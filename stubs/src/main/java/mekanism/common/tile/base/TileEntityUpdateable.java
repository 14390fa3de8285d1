// Stand-in for Mekanism's TileEntityUpdateable: only the members this mod calls.
package mekanism.common.tile.base;

public class TileEntityUpdateable {
}
