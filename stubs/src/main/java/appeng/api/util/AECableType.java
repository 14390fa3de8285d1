// Stand-in for AE2's AECableType: only the members this mod calls.
package appeng.api.util;

public enum AECableType {
    GLASS,
    SMART
}
