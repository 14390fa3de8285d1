/*
 * Finds one slot's stack in an older Mekanism-style "items" list, so a machine can move that stack
 * into its newer storage.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import mekanism.common.inventory.slot.BasicInventorySlot;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** Reads machine inventories saved before the catalyst library existed. */
public final class CatalystLibraryMigration {
    private CatalystLibraryMigration() {
    }

    /**
     * The stack Mekanism saved for one slot in the tag's "items" list, matched by its unsigned
     * "slot" byte; EMPTY when that slot was not saved.
     */
    public static ItemStack readLegacyWorldSlot(CompoundTag tag, HolderLookup.Provider provider, int legacySlot) {
        ListTag items = tag.getList("items", Tag.TAG_COMPOUND);
        for (int index = 0; index < items.size(); index++) {
            CompoundTag entry = items.getCompound(index);
            // The slot is stored as a byte, so values past 127 read back negative; the unsigned
            // read turns -1 back into 255. The first matching entry is returned.
            if (Byte.toUnsignedInt(entry.getByte("slot")) == legacySlot) {
                // A throwaway slot decodes the entry in Mekanism's own slot format, and only its
                // stack is kept.
                BasicInventorySlot slot = BasicInventorySlot.at(null, 0, 0);
                slot.deserializeNBT(provider, entry);
                return slot.getStack();
            }
        }
        return ItemStack.EMPTY;
    }
}
