/*
 * Converts saved Nature Altar inventories from layouts with one or two catalyst slots to the
 * current layout of two physical slots plus a sixteen-slot window. World tags are shifted by
 * rewriting each item's slot byte, while attachments are padded with empty stacks at the insertion
 * point. restoreProcessorWorldTail rereads the slots after the window from the legacy tag using a
 * fixed offset. The collect and apply methods store physical slots only, writing window slots as
 * empty because their contents belong to the library's storage.
 */
package com.example.mekanismmagic.integration.naturesaura;

import static com.example.mekanismmagic.integration.naturesaura.NatureAltarCatalystLibrary.PHYSICAL_CATALYST_SLOTS;
import static com.example.mekanismmagic.integration.naturesaura.NatureAltarCatalystLibrary.SAVED_CATALYST_SLOTS;
import static com.example.mekanismmagic.integration.naturesaura.NatureAltarCatalystLibrary.WINDOW_SIZE;

import com.example.mekanismmagic.integration.arsnouveau.CatalystLibraryMigration;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.inventory.IInventorySlot;
import mekanism.common.attachments.containers.item.AttachedItems;
import mekanism.common.inventory.slot.BasicInventorySlot;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public final class NatureAltarCatalystMigration {
    public static final String SLOT_COUNT_NBT = "nature_altar_catalyst_slots";

    private NatureAltarCatalystMigration() {
    }

    /**
     * A missing slot count is read as one slot. Only saved counts of 1 or 2 are translated, and
     * any other count returns the tag unchanged. With one slot, the gap opens before the second
     * catalyst, and with two, before the first window slot.
     */
    public static CompoundTag factoryWorldTag(CompoundTag original, List<IInventorySlot> currentSlots,
            IInventorySlot secondCatalyst, IInventorySlot firstWindowSlot) {
        int catalystSlots = original.contains(SLOT_COUNT_NBT, Tag.TAG_INT)
                ? original.getInt(SLOT_COUNT_NBT) : 1;
        if (catalystSlots != 1 && catalystSlots != PHYSICAL_CATALYST_SLOTS) {
            return original;
        }
        return translateWorldTag(original, currentSlots,
                catalystSlots == 1 ? secondCatalyst : firstWindowSlot);
    }

    public static AttachedItems factoryAttachment(AttachedItems attached, List<IInventorySlot> currentSlots,
            IInventorySlot secondCatalyst, IInventorySlot firstWindowSlot) {
        // The number of missing entries tells the old layout apart. Sixteen missing means both
        // catalysts were saved, so the gap opens at the window. Seventeen missing means one
        // catalyst was saved, so the gap opens at the second catalyst. Any other count leaves the
        // attachment unchanged.
        int missing = currentSlots.size() - attached.containers().size();
        int insertionIndex = switch (missing) {
            case WINDOW_SIZE -> currentSlots.indexOf(firstWindowSlot);
            case SAVED_CATALYST_SLOTS - 1 -> currentSlots.indexOf(secondCatalyst);
            default -> -1;
        };
        return translateAttachment(attached, currentSlots, insertionIndex);
    }

    public static AttachedItems processorAttachment(AttachedItems attached, List<IInventorySlot> currentSlots,
            IInventorySlot secondCatalyst, IInventorySlot firstWindowSlot) {
        int missing = currentSlots.size() - attached.containers().size();
        int insertionIndex = switch (missing) {
            case WINDOW_SIZE -> currentSlots.indexOf(firstWindowSlot);
            case SAVED_CATALYST_SLOTS - 1 -> currentSlots.indexOf(secondCatalyst);
            default -> -1;
        };
        return translateAttachment(attached, currentSlots, insertionIndex);
    }

    public static void restoreProcessorWorldTail(CompoundTag original, HolderLookup.Provider provider,
            List<IInventorySlot> currentSlots, IInventorySlot secondCatalyst,
            IInventorySlot firstWindowSlot) {
        int firstWindow = currentSlots.indexOf(firstWindowSlot);
        // Slots from tailStart onward follow the window, and only those are rewritten here.
        int tailStart = firstWindow + WINDOW_SIZE;
        if (firstWindow < 0 || tailStart >= currentSlots.size() || !original.contains("items", Tag.TAG_LIST)) {
            return;
        }
        int catalystSlots = original.contains(SLOT_COUNT_NBT, Tag.TAG_INT)
                ? original.getInt(SLOT_COUNT_NBT) : PHYSICAL_CATALYST_SLOTS;
        if (catalystSlots != 1 && catalystSlots != PHYSICAL_CATALYST_SLOTS) {
            return;
        }
        // Legacy index = current - offset. For example, with a saved count of 2 the offset is 16,
        // so firstWindow 5 gives tailStart 21, which reads legacy slot 5.
        int offset = SAVED_CATALYST_SLOTS - catalystSlots;
        // When the saved layout had one catalyst slot, the second catalyst is emptied before the
        // tail is rewritten.
        if (catalystSlots == 1 && secondCatalyst instanceof BasicInventorySlot basic) {
            basic.setStackUnchecked(ItemStack.EMPTY);
        }
        for (int current = tailStart; current < currentSlots.size(); current++) {
            ItemStack stack = CatalystLibraryMigration.readLegacyWorldSlot(original, provider, current - offset);
            IInventorySlot slot = currentSlots.get(current);
            if (slot instanceof BasicInventorySlot basic) {
                basic.setStackUnchecked(stack);
            } else {
                slot.setStack(stack);
            }
        }
    }

    public static AttachedItems collectPhysicalItemSlots(DataComponentMap.Builder builder,
            List<IInventorySlot> slots, NatureAltarCatalystLibrary catalysts) {
        List<ItemStack> persisted = new ArrayList<>(slots.size());
        boolean anyItem = false;
        for (IInventorySlot slot : slots) {
            // Window slots are stored as EMPTY, so the overflow is not duplicated into the
            // attachment. Null is returned when no slot holds an item.
            ItemStack stack = catalysts != null && catalysts.isWindowSlot(slot)
                    ? ItemStack.EMPTY : slot.getStack().copy();
            persisted.add(stack);
            anyItem |= !stack.isEmpty();
        }
        return anyItem ? new AttachedItems(List.copyOf(persisted)) : null;
    }

    public static void applyPhysicalItemSlots(List<IInventorySlot> slots, AttachedItems attached,
            NatureAltarCatalystLibrary catalysts) {
        List<ItemStack> persisted = attached.containers();
        // A size mismatch applies nothing, so an untranslated attachment never shifts items into
        // the wrong slots.
        if (persisted.size() != slots.size()) {
            return;
        }
        for (int index = 0; index < slots.size(); index++) {
            IInventorySlot slot = slots.get(index);
            // Skipping window slots leaves the library storage as loaded.
            if (catalysts != null && catalysts.isWindowSlot(slot)) {
                continue;
            }
            ItemStack stack = persisted.get(index).copy();
            if (slot instanceof BasicInventorySlot basic) {
                basic.setStackUnchecked(stack);
            } else {
                slot.setStack(stack);
            }
        }
    }

    private static AttachedItems translateAttachment(AttachedItems attached, List<IInventorySlot> currentSlots,
            int insertionIndex) {
        int missing = currentSlots.size() - attached.containers().size();
        // The attachment is returned untouched when the index is unknown, the index is past the
        // saved list, or nothing is missing.
        if (insertionIndex < 0 || insertionIndex > attached.containers().size() || missing <= 0) {
            return attached;
        }
        List<ItemStack> translated = new ArrayList<>(currentSlots.size());
        translated.addAll(attached.containers().subList(0, insertionIndex));
        for (int index = 0; index < missing; index++) {
            translated.add(ItemStack.EMPTY);
        }
        translated.addAll(attached.containers().subList(insertionIndex, attached.containers().size()));
        // The length is checked one final time, and any mismatch falls back to the original
        // attachment.
        return translated.size() == currentSlots.size()
                ? new AttachedItems(List.copyOf(translated)) : attached;
    }

    private static CompoundTag translateWorldTag(CompoundTag original, List<IInventorySlot> currentSlots,
            IInventorySlot insertionSlot) {
        int insertionIndex = currentSlots.indexOf(insertionSlot);
        // A missing count is read as one slot, which gives 17 missing slots, while a saved count
        // of 2 gives 16.
        int missing = SAVED_CATALYST_SLOTS - (original.contains(SLOT_COUNT_NBT, Tag.TAG_INT)
                ? original.getInt(SLOT_COUNT_NBT) : 1);
        if (insertionIndex < 0 || !original.contains("items", Tag.TAG_LIST)) {
            return original;
        }
        CompoundTag tag = original.copy();
        ListTag list = tag.getList("items", Tag.TAG_COMPOUND);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag item = list.getCompound(index);
            // Slot numbers are stored as bytes and read unsigned, which allows 0 to 255. For
            // example, old slot 3 with insertion at 2 and 17 missing becomes slot 20.
            int oldSlot = Byte.toUnsignedInt(item.getByte("slot"));
            if (oldSlot >= insertionIndex) {
                int newSlot = oldSlot + missing;
                if (newSlot > 0xFF) {
                    throw new IllegalStateException("Nature altar inventory exceeds 255 slots");
                }
                item.putByte("slot", (byte) newSlot);
            }
        }
        return tag;
    }
}
