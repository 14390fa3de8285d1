/*
 * Decides whether a direct write into a catalyst or library slot is allowed. It compares the
 * incoming stack with the slot's own validity, limit and current contents.
 */
package com.example.mekanismmagic.blockentity;

import mekanism.api.inventory.IInventorySlot;

import net.minecraft.world.item.ItemStack;

/**
 * Whether a direct slot write (a handler's setStackInSlot) may replace a catalyst or library
 * slot. Emptying the slot, refilling an empty one and changing the count of the same item are
 * allowed; swapping the item for another one is not, and neither is a stack the slot would not
 * accept.
 */
public final class PersistentInputMutationGuard {
    private PersistentInputMutationGuard() {
    }

    public static boolean permits(IInventorySlot target, ItemStack stack) {
        // Clearing the slot is always permitted, before any other check runs.
        if (stack.isEmpty()) {
            return true;
        }
        // These checks come before the same-item test. So even a count change of the same item is
        // refused once it exceeds the slot's limit.
        if (!target.isItemValid(stack) || stack.getCount() > target.getLimit(stack)) {
            return false;
        }
        // For example, a slot holding 3 of an item accepts 5 of that same item when its limit is
        // 64, but refuses any other item.
        return target.isEmpty() || ItemStack.isSameItemSameComponents(target.getStack(), stack);
    }
}
