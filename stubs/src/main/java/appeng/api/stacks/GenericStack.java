// Stand-in for AE2's GenericStack: only the members this mod calls.
package appeng.api.stacks;

public class GenericStack {
}
