// Stand-in for Mekanism's ISlotInfo: what one data type of a side config exposes.
package mekanism.common.tile.component.config.slot;

public interface ISlotInfo {
    boolean canInput();

    boolean canOutput();
}
