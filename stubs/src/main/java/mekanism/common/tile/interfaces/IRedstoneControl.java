// Stand-in for Mekanism's IRedstoneControl: only the members this mod calls.
package mekanism.common.tile.interfaces;

public interface IRedstoneControl {
    public static class RedstoneControl {
    }
}
