// Stand-in for Mekanism's IInventorySlot: only the members this mod calls.
package mekanism.api.inventory;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.common.inventory.container.slot.InventoryContainerSlot;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.INBTSerializable;

public interface IInventorySlot extends INBTSerializable<CompoundTag>, IContentsListener {
    /** The stack itself: callers must not change it. */
    ItemStack getStack();

    void setStack(ItemStack stack);

    /** Returns what was not inserted. */
    ItemStack insertItem(ItemStack stack, Action action, AutomationType automationType);

    /** Returns what was taken. */
    ItemStack extractItem(int amount, Action action, AutomationType automationType);

    int getLimit(ItemStack stack);

    boolean isItemValid(ItemStack stack);

    InventoryContainerSlot createContainerSlot();

    /** Sets the count to amount (capped by the limit); returns the new count. */
    int setStackSize(int amount, Action action);

    default boolean isEmpty() {
        return getStack().isEmpty();
    }

    default int getCount() {
        return getStack().getCount();
    }

    default void setEmpty() {
        setStack(ItemStack.EMPTY);
    }

    /** Returns how many were removed. */
    default int shrinkStack(int amount, Action action) {
        int current = getCount();
        return amount > 0 ? current - setStackSize(current - amount, action) : 0;
    }

    @Override
    default CompoundTag serializeNBT(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        if (!isEmpty()) {
            tag.put("Item", getStack().save(registries));
        }
        return tag;
    }

    @Override
    default void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        setStack(tag.contains("Item") ? ItemStack.parseOptional(registries, tag.getCompound("Item")) : ItemStack.EMPTY);
    }
}
