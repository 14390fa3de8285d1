// Stand-in for Mekanism's MekanismTileContainer: only the members this mod calls.
package mekanism.common.inventory.container.tile;

public class MekanismTileContainer<T> {
}
