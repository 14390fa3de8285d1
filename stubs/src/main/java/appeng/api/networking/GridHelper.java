// Stand-in for AE2's GridHelper: only the members this mod calls.
package appeng.api.networking;

public class GridHelper {
}
