// Stand-in for AE2's StorageHelper: only the members this mod calls.
package appeng.api.storage;

public class StorageHelper {
}
