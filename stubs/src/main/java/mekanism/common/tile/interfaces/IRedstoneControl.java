// Stand-in for Mekanism's IRedstoneControl: only the members this mod calls.
package mekanism.common.tile.interfaces;

public interface IRedstoneControl {
    RedstoneControl getControlType();

    enum RedstoneControl {
        DISABLED, HIGH, LOW, PULSE
    }
}
