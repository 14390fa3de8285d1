// Stand-in for Mekanism's FluidTankHelper: only the members this mod calls.
package mekanism.common.capabilities.holder.fluid;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.fluid.IExtendedFluidTank;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.component.config.slot.FluidSlotInfo;
import mekanism.common.tile.interfaces.ISideConfiguration;

/** Collects a tile's tanks; a side exposes the tanks its fluid side config names. */
public class FluidTankHelper {
    private final ISideConfiguration tile;
    private final List<IExtendedFluidTank> tanks = new ArrayList<>();

    private FluidTankHelper(ISideConfiguration tile) {
        this.tile = tile;
    }

    public static FluidTankHelper forSideWithConfig(ISideConfiguration tile) {
        return new FluidTankHelper(tile);
    }

    public <TANK extends IExtendedFluidTank> TANK addTank(TANK tank) {
        tanks.add(tank);
        return tank;
    }

    public IFluidTankHolder build() {
        List<IExtendedFluidTank> all = List.copyOf(tanks);
        return side -> {
            if (side == null || tile == null) {
                return all;
            }
            return tile.getConfig().getSlotInfo(TransmissionType.FLUID, side) instanceof FluidSlotInfo info ? info.getTanks() : List.of();
        };
    }
}
