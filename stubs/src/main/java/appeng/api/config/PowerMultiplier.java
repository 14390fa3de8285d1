// Stand-in for AE2's PowerMultiplier: only the members this mod calls.
package appeng.api.config;

public class PowerMultiplier {
}
