// Stand-in for Mekanism's UnitDisplayUtils: only the members this mod calls.
package mekanism.common.util;

import mekanism.api.energy.IEnergyConversion;

public class UnitDisplayUtils {
    /** Energy units with their Joules per unit (2.5 J per FE, the rate the mod's comments work with). */
    public enum EnergyUnit implements IEnergyConversion {
        /**
         * Only FE here; Mekanism's enum also lists Joules and other units.
         */
        FORGE_ENERGY(2.5);

        private final double conversion;

        EnergyUnit(double conversion) {
            this.conversion = conversion;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public double getConversion() {
            return conversion;
        }
    }
}
