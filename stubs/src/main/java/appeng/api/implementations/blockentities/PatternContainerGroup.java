// Stand-in for AE2's PatternContainerGroup: only the members this mod calls.
package appeng.api.implementations.blockentities;

public class PatternContainerGroup {
}
