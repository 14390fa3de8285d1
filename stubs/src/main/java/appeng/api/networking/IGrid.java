// Stand-in for AE2's IGrid: only the members this mod calls.
package appeng.api.networking;

public interface IGrid {
}
