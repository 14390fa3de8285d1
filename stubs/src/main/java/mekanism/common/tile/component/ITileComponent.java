// Stand-in for Mekanism's ITileComponent: only the members this mod calls.
package mekanism.common.tile.component;

public interface ITileComponent {
}
