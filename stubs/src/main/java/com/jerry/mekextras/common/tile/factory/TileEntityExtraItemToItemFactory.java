// Stand-in for Mekanism Extras's TileEntityExtraItemToItemFactory: only the members this mod calls.
package com.jerry.mekextras.common.tile.factory;

public class TileEntityExtraItemToItemFactory<T> {
}
