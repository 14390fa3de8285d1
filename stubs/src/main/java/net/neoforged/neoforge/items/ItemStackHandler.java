// Stand-in for NeoForge's ItemStackHandler: only the members this mod calls.
package net.neoforged.neoforge.items;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class ItemStackHandler {
    protected final List<ItemStack> stacks;

    public ItemStackHandler(int size) {
        stacks = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    public int getSlots() {
        return stacks.size();
    }

    /** EMPTY outside the handler's range. */
    public ItemStack getStackInSlot(int slot) {
        // NeoForge's ItemStackHandler throws for such a slot instead.
        return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : ItemStack.EMPTY;
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        // No onContentsChanged call follows, unlike NeoForge's handler.
        stacks.set(slot, stack);
    }
}
