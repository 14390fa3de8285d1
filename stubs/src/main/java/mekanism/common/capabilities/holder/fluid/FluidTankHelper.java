// Stand-in for Mekanism's FluidTankHelper: only the members this mod calls.
package mekanism.common.capabilities.holder.fluid;

public class FluidTankHelper {
}
