// Stand-in for AE2's IGridNodeListener: only the members this mod calls.
package appeng.api.networking;

public interface IGridNodeListener<T> {
}
