// Stand-in for Mekanism's IEnergyConversion: only the members this mod calls.
package mekanism.api.energy;

/** Converts between Joules and another energy unit. */
public interface IEnergyConversion {
    boolean isEnabled();

    /** Joules per one unit. */
    double getConversion();

    /** Units to Joules (rounded down). */
    default long convertFrom(long units) {
        return (long) (units * getConversion());
    }

    /** Joules to units (rounded down). */
    default long convertTo(long joules) {
        return (long) (joules / getConversion());
    }

    default double convertToDouble(long joules) {
        return joules / getConversion();
    }
}
