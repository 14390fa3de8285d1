// Stand-in for AE2's MEStorage: only the members this mod calls.
package appeng.api.storage;

public class MEStorage {
}
