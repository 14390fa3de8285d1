// Stand-in for Mekanism's IEnergyConversion: only the members this mod calls.
package mekanism.api.energy;

public interface IEnergyConversion {
}
