// Stand-in for Mekanism's IEnergyConversionHelper: only the members this mod calls.
package mekanism.api.energy;

public interface IEnergyConversionHelper {
}
