// Stand-in for AE2's PowerMultiplier: only the members this mod calls.
package appeng.api.config;

public enum PowerMultiplier {
    ONE(1.0D);

    public final double multiplier;

    PowerMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }
}
