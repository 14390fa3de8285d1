// Stand-in for AE2's AEPatternDecoder: only the members this mod calls.
package appeng.crafting.pattern;

public class AEPatternDecoder {
}
