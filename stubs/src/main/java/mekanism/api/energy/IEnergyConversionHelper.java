// Stand-in for Mekanism's IEnergyConversionHelper: only the members this mod calls.
package mekanism.api.energy;

import mekanism.common.util.UnitDisplayUtils;

public interface IEnergyConversionHelper {
    IEnergyConversionHelper INSTANCE = () -> UnitDisplayUtils.EnergyUnit.FORGE_ENERGY;

    IEnergyConversion feConversion();
}
