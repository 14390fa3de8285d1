// Stand-in for Mekanism's InputInventorySlot: only the members this mod calls.
package mekanism.common.inventory.slot;

import java.util.function.Predicate;

import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;

import net.minecraft.world.item.ItemStack;

/** Accepts what the validator allows; automation cannot take it out again. */
public class InputInventorySlot extends BasicInventorySlot {
    protected InputInventorySlot(Predicate<ItemStack> insertPredicate, Predicate<ItemStack> validator, IContentsListener listener, int x, int y) {
        super((stack, automation) -> automation != AutomationType.EXTERNAL,
                (stack, automation) -> insertPredicate.test(stack), validator, listener, x, y);
    }

    public static InputInventorySlot at(Predicate<ItemStack> validator, IContentsListener listener, int x, int y) {
        return new InputInventorySlot(validator, validator, listener, x, y);
    }
}
