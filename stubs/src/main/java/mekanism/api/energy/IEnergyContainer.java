// Stand-in for Mekanism's IEnergyContainer: only the members this mod calls.
package mekanism.api.energy;

public interface IEnergyContainer {
}
