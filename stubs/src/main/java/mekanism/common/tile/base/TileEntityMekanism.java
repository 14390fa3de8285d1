// Stand-in for Mekanism's TileEntityMekanism: only the members this mod calls.
package mekanism.common.tile.base;

public class TileEntityMekanism {
}
