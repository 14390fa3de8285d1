// Stand-in for AE2's EncodedProcessingPattern: only the members this mod calls.
package appeng.crafting.pattern;

public class EncodedProcessingPattern {
}
