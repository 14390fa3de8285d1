// Stand-in for AE2's AEProcessingPattern: only the members this mod calls.
package appeng.crafting.pattern;

public class AEProcessingPattern {
}
