// Stand-in for Mekanism's OutputInventorySlot: only the members this mod calls.
package mekanism.common.inventory.slot;

import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;

/** Only the machine itself may put items in. */
public class OutputInventorySlot extends BasicInventorySlot {
    protected OutputInventorySlot(IContentsListener listener, int x, int y) {
        super(alwaysTrueBi, (stack, automation) -> automation == AutomationType.INTERNAL, stack -> true, listener, x, y);
    }

    public static OutputInventorySlot at(IContentsListener listener, int x, int y) {
        return new OutputInventorySlot(listener, x, y);
    }
}
