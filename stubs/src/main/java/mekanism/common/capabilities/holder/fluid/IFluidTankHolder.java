// Stand-in for Mekanism's IFluidTankHolder: only the members this mod calls.
package mekanism.common.capabilities.holder.fluid;

public interface IFluidTankHolder {
}
