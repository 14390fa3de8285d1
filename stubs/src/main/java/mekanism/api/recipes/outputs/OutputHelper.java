// Stand-in for Mekanism's OutputHelper: the item output handler over one inventory slot.
package mekanism.api.recipes.outputs;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.cache.CachedRecipe;

import net.minecraft.world.item.ItemStack;

public final class OutputHelper {
    private OutputHelper() {
    }

    /** Puts outputs into the slot and reports notEnoughSpaceError when they would not fit. */
    public static IOutputHandler<ItemStack> getOutputHandler(IInventorySlot slot, CachedRecipe.OperationTracker.RecipeError notEnoughSpaceError) {
        return new IOutputHandler<>() {
            @Override
            public void handleOutput(ItemStack toOutput, int operations) {
                if (operations > 0 && !toOutput.isEmpty()) {
                    slot.insertItem(toOutput.copyWithCount(toOutput.getCount() * operations), Action.EXECUTE, AutomationType.INTERNAL);
                }
            }

            @Override
            public void calculateOperationsCanSupport(CachedRecipe.OperationTracker tracker, ItemStack toOutput) {
                if (toOutput.isEmpty()) {
                    return;
                }
                int operations = 0;
                int max = tracker.currentMax();
                while (operations < max && slot.insertItem(toOutput.copyWithCount(toOutput.getCount() * (operations + 1)),
                        Action.SIMULATE, AutomationType.INTERNAL).isEmpty()) {
                    operations++;
                }
                if (operations == 0) {
                    tracker.addError(notEnoughSpaceError);
                }
                tracker.updateOperations(operations);
            }
        };
    }
}
