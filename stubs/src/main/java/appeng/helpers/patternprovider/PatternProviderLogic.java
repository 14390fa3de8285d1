// Stand-in for AE2's PatternProviderLogic: only the members this mod calls.
package appeng.helpers.patternprovider;

public class PatternProviderLogic {
}
