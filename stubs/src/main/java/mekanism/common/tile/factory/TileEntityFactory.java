// Stand-in for Mekanism's TileEntityFactory: only the members this mod calls.
package mekanism.common.tile.factory;

public class TileEntityFactory<T> {
}
