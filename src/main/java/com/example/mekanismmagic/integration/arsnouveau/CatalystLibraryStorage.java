/*
 * Keeps the library's stacks in one list indexed by absolute slot and serves them page by page.
 * PageWindow maps a local slot to page * 16 + slot and reads the page and capacity from suppliers
 * on each call, so the machine can change page without rebuilding slots. Every change except load
 * trims trailing empties and runs the change callback.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * Overflow store of a catalyst library: absolute slots shown 16 to a page. Entries after the last
 * non-empty one are never kept, so the retained count is the last used index plus one.
 */
public final class CatalystLibraryStorage {
    public static final int PAGE_SIZE = 16;
    private static final String SLOT = "slot";

    /**
     * Run after replace, after set and after a clear that removed something; the factory uses it
     * to clamp its page and notify listeners.
     */
    private final Runnable onChange;
    private final List<ItemStack> stacks = new ArrayList<>();

    public CatalystLibraryStorage(Runnable onChange) {
        this.onChange = onChange;
    }

    public static int absoluteIndex(int page, int pageSlot) {
        // Page 2, slot 3 is 2 * 16 + 3 = 35.
        return page * PAGE_SIZE + pageSlot;
    }

    /** A view of one page; page and capacity are read on every call. */
    public PageWindow pageWindow(IntSupplier page, IntSupplier capacity) {
        return new PageWindow(page, capacity);
    }

    public int retainedSlotCount() {
        return stacks.size();
    }

    /** Copies of the retained entries, empty ones included. */
    public List<ItemStack> snapshot() {
        return stacks.stream().map(ItemStack::copy).toList();
    }

    public ItemStack get(int index) {
        return index >= 0 && index < stacks.size() ? stacks.get(index) : ItemStack.EMPTY;
    }

    /** At least one page; entries kept past the capacity still count. */
    public int pageCount(int capacity) {
        // Capacity 20 with 40 retained gives ceil(40 / 16) = 3 pages; capacity 0 with nothing
        // retained still gives 1.
        return Math.max(1, Math.ceilDiv(Math.max(capacity, retainedSlotCount()), PAGE_SIZE));
    }

    public void replace(List<ItemStack> catalysts) {
        stacks.clear();
        for (ItemStack stack : catalysts) {
            // Null entries become empty and the others are copied, so later changes to the
            // caller's stacks do not reach the store.
            stacks.add(stack == null ? ItemStack.EMPTY : stack.copy());
        }
        trim();
        onChange.run();
    }

    public void clear() {
        if (!stacks.isEmpty()) {
            stacks.clear();
            onChange.run();
        }
    }

    /**
     * Stores the stack itself, not a copy; the window slot copies before calling. A negative index
     * is ignored and the callback is not run.
     */
    void set(int index, ItemStack stack) {
        if (index < 0) {
            return;
        }
        // Pads with empties up to the index: setting slot 10 to empty on a 3-entry list pads it to
        // 11, and trim cuts it back to 3.
        while (stacks.size() <= index) {
            stacks.add(ItemStack.EMPTY);
        }
        stacks.set(index, stack == null ? ItemStack.EMPTY : stack);
        trim();
        onChange.run();
    }

    /** Non-empty entries as a list of item tags carrying their absolute slot. */
    public void save(CompoundTag tag, String key, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (int index = 0; index < stacks.size(); index++) {
            if (!stacks.get(index).isEmpty()) {
                CompoundTag entry = (CompoundTag) stacks.get(index).save(provider);
                // Written as an int, so slots beyond 255 survive.
                entry.putInt(SLOT, index);
                list.add(entry);
            }
        }
        tag.put(key, list);
    }

    /** False, leaving the store untouched, when the key holds no list. */
    public boolean load(CompoundTag tag, String key, HolderLookup.Provider provider) {
        if (!tag.contains(key, Tag.TAG_LIST)) {
            return false;
        }
        // Cleared first so that slots absent from the saved list do not keep old stacks.
        stacks.clear();
        ListTag list = tag.getList(key, Tag.TAG_COMPOUND);
        for (int entry = 0; entry < list.size(); entry++) {
            CompoundTag item = list.getCompound(entry);
            // getInt yields 0 when the key is missing, so such an entry lands in slot 0; a later
            // entry for the same slot overwrites an earlier one.
            int index = item.getInt(SLOT);
            if (index < 0) {
                continue;
            }
            while (stacks.size() <= index) {
                stacks.add(ItemStack.EMPTY);
            }
            stacks.set(index, ItemStack.parseOptional(provider, item));
        }
        trim();
        // The change callback is not run here; the factory clamps its own page after loading.
        return true;
    }

    private void trim() {
        while (!stacks.isEmpty() && stacks.getLast().isEmpty()) {
            stacks.removeLast();
        }
    }

    /** Sixteen local slots of the current page. */
    public final class PageWindow {
        private final IntSupplier page;
        private final IntSupplier capacity;

        private PageWindow(IntSupplier page, IntSupplier capacity) {
            this.page = page;
            this.capacity = capacity;
        }

        public int absoluteIndex(int localIndex) {
            // A negative page reads as page 0.
            return CatalystLibraryStorage.absoluteIndex(Math.max(0, page.getAsInt()), localIndex);
        }

        /** Open below the capacity, and past it while entries are still retained there. */
        public boolean available(int localIndex) {
            // With capacity 16 and 20 retained, local 3 on page 1 is slot 19 < 20, so it is open;
            // local 4 (slot 20) is closed.
            return absoluteIndex(localIndex) < Math.max(capacity.getAsInt(), retainedSlotCount());
        }

        public ItemStack get(int localIndex) {
            return CatalystLibraryStorage.this.get(absoluteIndex(localIndex));
        }

        public void set(int localIndex, ItemStack stack) {
            CatalystLibraryStorage.this.set(absoluteIndex(localIndex), stack);
        }
    }
}
