// Stand-in for AE2's IGridNode: only the members this mod calls.
package appeng.api.networking;

public interface IGridNode {
}
