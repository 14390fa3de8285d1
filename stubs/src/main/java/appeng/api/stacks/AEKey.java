// Stand-in for AE2's AEKey: only the members this mod calls.
package appeng.api.stacks;

public class AEKey {
}
