// Stand-in for Mekanism's ISideConfiguration: only the members this mod calls.
package mekanism.common.tile.interfaces;

public interface ISideConfiguration {
}
