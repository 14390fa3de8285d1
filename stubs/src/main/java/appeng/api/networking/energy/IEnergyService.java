// Stand-in for AE2's IEnergyService: only the members this mod calls.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;

public interface IEnergyService {
    double getStoredPower();

    double getMaxStoredPower();

    /** Returns the AE actually extracted. */
    double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier);

    /** Returns the AE that did not fit. */
    double injectPower(double amount, Actionable mode);
}
