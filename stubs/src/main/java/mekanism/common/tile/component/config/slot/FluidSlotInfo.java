// Stand-in for Mekanism's FluidSlotInfo: only the members this mod calls.
package mekanism.common.tile.component.config.slot;

import java.util.List;

import mekanism.api.fluid.IExtendedFluidTank;

public class FluidSlotInfo implements ISlotInfo {
    private final boolean canInput;
    private final boolean canOutput;
    private final List<IExtendedFluidTank> tanks;

    public FluidSlotInfo(boolean canInput, boolean canOutput, List<? extends IExtendedFluidTank> tanks) {
        this.canInput = canInput;
        this.canOutput = canOutput;
        this.tanks = List.copyOf(tanks);
    }

    @Override
    public boolean canInput() {
        return canInput;
    }

    @Override
    public boolean canOutput() {
        return canOutput;
    }

    public List<IExtendedFluidTank> getTanks() {
        return tanks;
    }
}
