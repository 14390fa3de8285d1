/*
 * Keeps the list of input and output stacks a machine shows, and copies it into and out of the
 * update tag for clients. Machines either hand a full list to update or, for factories, call
 * updateFactory with the lane slots. updateFactory skips all work while a combined hash of
 * revision and stacks stays the same. Both paths end in update, which swaps the list only when the
 * shown stacks differ and returns whether a resync is needed.
 */
package com.example.mekanismmagic.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;
import java.util.function.IntPredicate;

import mekanism.api.inventory.IInventorySlot;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/** The input and output stacks a machine shows, synced to clients in the update tag. */
public final class RecipeItemDisplayState {
    private static final String TAG = "mekanism_magic_recipe_display";
    private List<Entry> entries = List.of();
    /**
     * Long.MIN_VALUE marks that no factory key has been computed, so the next updateFactory always
     * rebuilds.
     */
    private long factoryKey = Long.MIN_VALUE;

    /** A shown pair; index is the lane or position it belongs to. */
    public record Entry(int index, ItemStack input, ItemStack output) {
    }

    public List<Entry> entries() {
        return entries;
    }

    /** Replaces the entries (display copies, see displayCopy); returns whether anything shown changed. */
    public boolean update(List<Entry> next) {
        if (same(entries, next)) {
            return false;
        }
        // Stored as an unmodifiable copy, so later changes to the caller's list do not reach the
        // shown entries.
        entries = List.copyOf(next);
        return true;
    }

    public boolean clear() {
        // Resetting the key here makes a later updateFactory rebuild even if its inputs match the
        // ones from before the clear.
        factoryKey = Long.MIN_VALUE;
        return update(List.of());
    }

    /**
     * One entry per enabled lane with an input: the input and what the lane makes, then the
     * catalyst after the lanes. Nothing is rebuilt while the revision and the inputs are unchanged.
     */
    public boolean updateFactory(List<IInventorySlot> inputs, ItemStack catalyst, long revision, IntPredicate laneEnabled,
            IntFunction<ItemStack> laneOutput) {
        // Folds the revision, each lane stack and the catalyst into one long, multiplying by 31 at
        // each step. With revision 2 and one lane hashing to 5, the key before the catalyst is 31
        // * 2 + 5 = 67.
        long key = revision;
        for (IInventorySlot slot : inputs) {
            key = 31L * key + ItemStack.hashItemAndComponents(slot.getStack());
        }
        key = 31L * key + ItemStack.hashItemAndComponents(catalyst);
        if (key == factoryKey) {
            return false;
        }
        factoryKey = key;
        List<Entry> next = new ArrayList<>();
        for (int lane = 0; lane < inputs.size(); lane++) {
            ItemStack input = inputs.get(lane).getStack();
            if (!input.isEmpty() && laneEnabled.test(lane)) {
                next.add(new Entry(lane, displayCopy(input), displayCopy(laneOutput.apply(lane))));
            }
        }
        if (!catalyst.isEmpty()) {
            // The catalyst's index is one past the last lane, so with three lanes its entry has
            // index 3.
            next.add(new Entry(inputs.size(), displayCopy(catalyst), ItemStack.EMPTY));
        }
        return update(next);
    }

    public void writeUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Entry entry : entries) {
            CompoundTag saved = new CompoundTag();
            saved.putInt("index", entry.index());
            // Only non-empty stacks are saved. readUpdateTag reads a missing key as an empty
            // compound, which parseOptional turns into an empty stack.
            if (!entry.input().isEmpty()) {
                saved.put("input", entry.input().save(registries));
            }
            if (!entry.output().isEmpty()) {
                saved.put("output", entry.output().save(registries));
            }
            list.add(saved);
        }
        tag.put(TAG, list);
    }

    public void readUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = tag.getList(TAG, ListTag.TAG_COMPOUND);
        List<Entry> read = new ArrayList<>();
        for (int index = 0; index < list.size(); index++) {
            CompoundTag saved = list.getCompound(index);
            read.add(new Entry(saved.getInt("index"), ItemStack.parseOptional(registries, saved.getCompound("input")),
                    ItemStack.parseOptional(registries, saved.getCompound("output"))));
        }
        entries = List.copyOf(read);
    }

    /** A single item of the stack, for showing. */
    public static ItemStack displayCopy(ItemStack stack) {
        return stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
    }

    private static boolean same(List<Entry> a, List<Entry> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int index = 0; index < a.size(); index++) {
            Entry x = a.get(index);
            Entry y = b.get(index);
            // Lists match only with the same length, the same indices, and stacks equal in item,
            // count and components, position by position.
            if (x.index() != y.index() || !ItemStack.matches(x.input(), y.input()) || !ItemStack.matches(x.output(), y.output())) {
                return false;
            }
        }
        return true;
    }
}
