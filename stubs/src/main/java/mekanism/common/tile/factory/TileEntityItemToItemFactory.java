// Stand-in for Mekanism's TileEntityItemToItemFactory: only the members this mod calls.
package mekanism.common.tile.factory;

public class TileEntityItemToItemFactory<T> {
}
