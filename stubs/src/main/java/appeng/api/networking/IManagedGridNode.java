// Stand-in for AE2's IManagedGridNode: only the members this mod calls.
package appeng.api.networking;

public interface IManagedGridNode {
}
