// Stand-in for Mekanism's WarningTracker: only the members this mod calls.
package mekanism.common.inventory.warning;

public class WarningTracker {
    public static class WarningType {
    }
}
