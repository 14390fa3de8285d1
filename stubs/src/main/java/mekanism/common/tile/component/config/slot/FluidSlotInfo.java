// Stand-in for Mekanism's FluidSlotInfo: only the members this mod calls.
package mekanism.common.tile.component.config.slot;

public class FluidSlotInfo {
}
