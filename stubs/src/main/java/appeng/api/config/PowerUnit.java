// Stand-in for AE2's PowerUnit: only the members this mod calls.
package appeng.api.config;

public class PowerUnit {
}
