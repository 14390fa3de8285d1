// Stand-in for Mekanism's UnitDisplayUtils: only the members this mod calls.
package mekanism.common.util;

public class UnitDisplayUtils {
    public static class EnergyUnit {
    }
}
