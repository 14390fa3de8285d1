// Stand-in for AE2's AEItemKey: only the members this mod calls.
package appeng.api.stacks;

public class AEItemKey {
}
