// Stand-in for AE2's AEKeyType: only the members this mod calls.
package appeng.api.stacks;

public class AEKeyType {
}
