// Stand-in for Mekanism's WarningTracker: only the members this mod calls. The kinds of warning a
// screen element can raise.
package mekanism.common.inventory.warning;

public class WarningTracker {
    public enum WarningType {
        NOT_ENOUGH_ENERGY,
        INPUT_DOESNT_PRODUCE_OUTPUT
    }
}
