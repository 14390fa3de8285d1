// Stand-in for Mekanism's MachineEnergyContainer: only the members this mod calls.
package mekanism.common.capabilities.energy;

public class MachineEnergyContainer<T> {
}
