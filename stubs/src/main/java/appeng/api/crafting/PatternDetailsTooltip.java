// Stand-in for AE2's PatternDetailsTooltip: only the members this mod calls.
package appeng.api.crafting;

public class PatternDetailsTooltip {
}
