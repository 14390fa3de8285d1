// Stand-in for AE2's PowerUnit: only the members this mod calls. The stand-in rates 1 AE as 2 FE.
package appeng.api.config;

public enum PowerUnit {
    AE(1.0D),
    FE(0.5D);

    /** Value of one unit in AE. */
    private final double aeValue;

    PowerUnit(double aeValue) {
        this.aeValue = aeValue;
    }

    public double convertTo(PowerUnit target, double value) {
        return value * aeValue / target.aeValue;
    }
}
