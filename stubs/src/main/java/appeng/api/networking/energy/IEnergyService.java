// Stand-in for AE2's IEnergyService: only the members this mod calls.
package appeng.api.networking.energy;

public interface IEnergyService {
}
