// Stand-in for Mekanism's IExtendedFluidTank: only the members this mod calls.
package mekanism.api.fluid;

public interface IExtendedFluidTank {
}
