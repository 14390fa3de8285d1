// Stand-in for AE2's ConfigMenuInventory: only the members this mod calls.
package appeng.util;

public class ConfigMenuInventory {
}
