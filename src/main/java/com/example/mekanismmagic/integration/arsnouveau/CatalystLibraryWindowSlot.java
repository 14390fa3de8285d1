/*
 * A Mekanism inventory slot that stands for one position on the current library page instead of
 * owning a stack. The factory builds sixteen of these, and each forwards reads and writes through
 * the page window, so turning the page changes what every slot shows. Insert, extract and resize
 * all read getStack and end in setStack, which writes to the client copy or to the storage
 * depending on the side.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.IntUnaryOperator;
import java.util.function.Predicate;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.inventory.container.slot.InventoryContainerSlot;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * One local slot of a catalyst library page. On the server it reads and writes the overflow
 * storage through the page window; on the client, which has no storage, it holds the stack the
 * menu syncs. Its contents are saved by the storage, so the slot itself saves nothing.
 */
public final class CatalystLibraryWindowSlot implements IInventorySlot {
    private final CatalystLibraryStorage.PageWindow window;
    private final int localIndex;
    private final BooleanSupplier clientSide;
    private final BooleanSupplier visible;
    private final BiPredicate<ItemStack, AutomationType> canExtract;
    private final BiPredicate<ItemStack, AutomationType> canInsert;
    private final Predicate<ItemStack> validator;
    private final int x;
    private final int y;
    /**
     * Read and written only when clientSide is true.
     */
    private ItemStack clientStack = ItemStack.EMPTY;

    public CatalystLibraryWindowSlot(CatalystLibraryStorage.PageWindow window, int localIndex, BooleanSupplier clientSide,
            BooleanSupplier visible, BiPredicate<ItemStack, AutomationType> canExtract,
            BiPredicate<ItemStack, AutomationType> canInsert, Predicate<ItemStack> validator, int x, int y) {
        this.window = window;
        this.localIndex = localIndex;
        this.clientSide = clientSide;
        this.visible = visible;
        this.canExtract = canExtract;
        this.canInsert = canInsert;
        this.validator = validator;
        this.x = x;
        this.y = y;
    }

    /** The 16 slots of a page that only a player may fill or empty. */
    public static List<CatalystLibraryWindowSlot> createManualWindow(CatalystLibraryStorage.PageWindow window,
            BooleanSupplier clientSide, BooleanSupplier visible, Predicate<ItemStack> valid, IntUnaryOperator x,
            IntUnaryOperator y) {
        List<CatalystLibraryWindowSlot> slots = new ArrayList<>(CatalystLibraryStorage.PAGE_SIZE);
        for (int index = 0; index < CatalystLibraryStorage.PAGE_SIZE; index++) {
            slots.add(new CatalystLibraryWindowSlot(window, index, clientSide, visible,
                    (stack, automation) -> automation == AutomationType.MANUAL,
                    (stack, automation) -> automation == AutomationType.MANUAL,
                    valid, x.applyAsInt(index), y.applyAsInt(index)));
        }
        // An unmodifiable copy, so callers cannot add or remove slots.
        return List.copyOf(slots);
    }

    /** Shown and usable: the library is visible and this slot lies within its open slots. */
    public boolean isOpen() {
        return visible.getAsBoolean() && window.available(localIndex);
    }

    @Override
    public ItemStack getStack() {
        return clientSide.getAsBoolean() ? clientStack : window.get(localIndex);
    }

    @Override
    public void setStack(ItemStack stack) {
        // Empty stacks are normalised and the rest are copied, so the caller keeps no handle on
        // what is stored.
        ItemStack copy = stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack.copy();
        if (clientSide.getAsBoolean()) {
            clientStack = copy;
        } else {
            window.set(localIndex, copy);
        }
    }

    @Override
    public ItemStack insertItem(ItemStack stack, Action action, AutomationType automationType) {
        // A rejected stack comes back unchanged. A closed slot takes nothing, and the manual
        // window accepts only MANUAL insertion.
        if (stack.isEmpty() || !isOpen() || !isItemValid(stack) || !canInsert.test(stack, automationType)) {
            return stack;
        }
        ItemStack current = getStack();
        // An empty slot takes any valid item; a filled slot takes only the same item with the same
        // components.
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) {
            return stack;
        }
        // With 60 held, a limit of 64 and 10 offered, moved is 4 and 6 are returned.
        int moved = Math.min(getLimit(stack) - current.getCount(), stack.getCount());
        if (moved <= 0) {
            return stack;
        }
        // A simulated insert computes the same remainder without storing anything.
        if (action.execute()) {
            setStack(stack.copyWithCount(current.getCount() + moved));
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int amount, Action action, AutomationType automationType) {
        ItemStack current = getStack();
        // Nothing comes out of an empty slot, for a request below 1, or for non-manual extraction
        // from the manual window.
        if (current.isEmpty() || amount < 1 || !canExtract.test(current, automationType)) {
            return ItemStack.EMPTY;
        }
        // Asking for 10 when 4 are held takes 4 and leaves the slot empty.
        int taken = Math.min(amount, current.getCount());
        if (action.execute()) {
            setStack(current.copyWithCount(current.getCount() - taken));
        }
        return current.copyWithCount(taken);
    }

    @Override
    public int setStackSize(int amount, Action action) {
        ItemStack current = getStack();
        if (current.isEmpty()) {
            return 0;
        }
        // Clamped to 0..limit: asking 100 of a 16-stack item gives 16, and asking -5 gives 0,
        // which empties the slot through setStack.
        int size = Math.max(0, Math.min(amount, getLimit(current)));
        // Writing only on a real change keeps the storage's change callback from running for
        // nothing.
        if (action.execute() && size != current.getCount()) {
            setStack(current.copyWithCount(size));
        }
        return size;
    }

    @Override
    public int getLimit(ItemStack stack) {
        // An empty stack has no item stack size of its own, so 64 is used.
        return stack.isEmpty() ? 64 : stack.getMaxStackSize();
    }

    @Override
    public boolean isItemValid(ItemStack stack) {
        return validator.test(stack);
    }

    @Override
    public InventoryContainerSlot createContainerSlot() {
        return new InventoryContainerSlot(this, x, y);
    }

    @Override
    public void onContentsChanged() {
        // The storage reports its own changes.
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        // Nothing to save here: the storage writes these stacks under its own key.
        return new CompoundTag();
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
    }
}
