// Stand-in for Mekanism's IFluidTankHolder: only the members this mod calls.
package mekanism.common.capabilities.holder.fluid;

import java.util.List;

import mekanism.api.fluid.IExtendedFluidTank;

import net.minecraft.core.Direction;

public interface IFluidTankHolder {
    /** The tanks a side exposes; a null side means all of them. */
    List<IExtendedFluidTank> getTanks(Direction side);
}
