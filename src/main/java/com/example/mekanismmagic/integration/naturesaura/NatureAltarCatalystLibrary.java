/*
 * Holds a Nature Altar's catalysts beyond its two physical slots in a paged overflow storage. The
 * class exposes a sixteen-slot window onto the current page and keeps one absolute slot view per
 * stored index. On the server, capacity comes from scanning the recipe manager. On the client,
 * capacity comes from a visible-slot count that the container trackers sync. When storage changes,
 * the page is clamped first and then the owner's callback runs. stacks and persistentInputs join
 * the physical slots with the overflow for recipe use, and save and load persist the overflow
 * together with the page.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.integration.arsnouveau.CatalystLibraryLayout;
import com.example.mekanismmagic.integration.arsnouveau.CatalystLibraryStorage;
import com.example.mekanismmagic.integration.arsnouveau.CatalystLibraryWindowSlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import mekanism.api.AutomationType;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableInt;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class NatureAltarCatalystLibrary {
    public static final int PHYSICAL_CATALYST_SLOTS = 2;
    public static final int WINDOW_SIZE = 16;
    /**
     * Physical slots plus one window page, so 2 + 16 = 18 catalyst slots in a saved layout.
     */
    public static final int SAVED_CATALYST_SLOTS = PHYSICAL_CATALYST_SLOTS + WINDOW_SIZE;
    public static final String STORAGE_NBT = "nature_altar_catalyst_overflow";
    private static final String PAGE_NBT = "nature_altar_catalyst_page";

    private final Supplier<Level> level;
    private final Runnable contentsChanged;
    private final CatalystLibraryStorage storage;
    private final List<CatalystLibraryWindowSlot> windowSlots;
    /**
     * Grown lazily, one view per retained storage index. Views are reused across calls, so the
     * same object always stands for the same absolute index.
     */
    private final List<CatalystLibraryWindowSlot> absoluteViews = new ArrayList<>();
    private int page;
    private int syncedVisibleSlotCount;
    private boolean open;

    public NatureAltarCatalystLibrary(Supplier<Level> level, IntSupplier imageWidth, Runnable contentsChanged) {
        this.level = Objects.requireNonNull(level);
        this.contentsChanged = Objects.requireNonNull(contentsChanged);
        // Clamping runs before the owner is notified, so a shrunken storage never leaves the page
        // pointing past the last page.
        this.storage = new CatalystLibraryStorage(() -> {
            clampPage();
            this.contentsChanged.run();
        });
        CatalystLibraryStorage.PageWindow windowPage = storage.pageWindow(this::page, this::capacity);
        // The window is shown only when at least one slot is visible, and on the client only while
        // the screen is open. It accepts only stacks the recipe bridge reports as altar catalysts.
        // X positions use the image width read at layout time.
        this.windowSlots = CatalystLibraryWindowSlot.createManualWindow(windowPage, this::clientSide,
                () -> visibleSlotCount() > 0 && (!clientSide() || open),
                stack -> NatureAuraRecipeBridge.isAltarCatalyst(this.level.get(), stack),
                index -> CatalystLibraryLayout.slotX(imageWidth.getAsInt(), index),
                CatalystLibraryLayout::slotY);
    }

    public List<CatalystLibraryWindowSlot> windowSlots() {
        return windowSlots;
    }

    public boolean isWindowSlot(IInventorySlot slot) {
        return windowSlots.contains(slot);
    }

    /**
     * Null physical stacks become EMPTY, so the list always starts with exactly the primary and
     * secondary entries, in that order, followed by the overflow snapshot. The returned list is
     * unmodifiable.
     */
    public List<ItemStack> stacks(ItemStack primary, ItemStack secondary) {
        List<ItemStack> result = new ArrayList<>(PHYSICAL_CATALYST_SLOTS + storage.retainedSlotCount());
        result.add(primary == null ? ItemStack.EMPTY : primary);
        result.add(secondary == null ? ItemStack.EMPTY : secondary);
        result.addAll(storage.snapshot());
        return List.copyOf(result);
    }

    /**
     * Only non-empty retained indices are returned, after the non-null physical slots.
     */
    public List<IInventorySlot> persistentInputs(IInventorySlot primary, IInventorySlot secondary) {
        List<IInventorySlot> result = new ArrayList<>();
        if (primary != null) {
            result.add(primary);
        }
        if (secondary != null) {
            result.add(secondary);
        }
        int retained = storage.retainedSlotCount();
        // Each new view pins its page to absoluteIndex / 16 and its local index to absoluteIndex %
        // 16. For example, index 17 maps to page 1, local slot 1.
        while (absoluteViews.size() < retained) {
            int absoluteIndex = absoluteViews.size();
            CatalystLibraryStorage.PageWindow absolutePage = storage.pageWindow(
                    () -> absoluteIndex / WINDOW_SIZE, this::capacity);
            absoluteViews.add(new CatalystLibraryWindowSlot(absolutePage, absoluteIndex % WINDOW_SIZE,
                    () -> false, () -> true, (stack, automation) -> automation == AutomationType.MANUAL,
                    (stack, automation) -> automation == AutomationType.MANUAL,
                    stack -> NatureAuraRecipeBridge.isAltarCatalyst(level.get(), stack), 0, 0));
        }
        for (int index = 0; index < retained; index++) {
            if (!storage.get(index).isEmpty()) {
                result.add(absoluteViews.get(index));
            }
        }
        return List.copyOf(result);
    }

    public int page() {
        return page;
    }

    public int pageCount() {
        // The client derives pages from the synced count, rounding up with a minimum of one page.
        // For example, 17 visible slots give 2 pages. The server asks the storage directly.
        return clientSide() ? Math.max(1, Math.ceilDiv(visibleSlotCount(), WINDOW_SIZE)) : storage.pageCount(capacity());
    }

    public int visibleSlotCount() {
        // On the server, retained items beyond the current capacity stay visible because the
        // larger of the two values wins.
        return clientSide() ? Math.max(0, syncedVisibleSlotCount) : Math.max(capacity(), storage.retainedSlotCount());
    }

    public ItemStack pageStack(int localIndex) {
        // An index outside the window yields EMPTY instead of throwing.
        return localIndex >= 0 && localIndex < windowSlots.size() ? windowSlots.get(localIndex).getStack() : ItemStack.EMPTY;
    }

    public void cyclePage(int direction) {
        // floorMod wraps in both directions. For example, page 0 with direction -1 and 3 pages
        // lands on page 2.
        page = Math.floorMod(page + direction, pageCount());
        contentsChanged.run();
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean clampPage() {
        // Returns true only when the page actually moved into the range from 0 to pageCount - 1.
        int clamped = Math.max(0, Math.min(pageCount() - 1, page));
        if (clamped == page) {
            return false;
        }
        page = clamped;
        return true;
    }

    public void addContainerTrackers(MekanismContainer container) {
        // Negative synced counts become 0. The synced page is clamped against the page count
        // computed at the moment it arrives.
        container.track(SyncableInt.create(this::visibleSlotCount, value -> syncedVisibleSlotCount = Math.max(0, value)));
        container.track(SyncableInt.create(this::page, value -> page = Math.max(0, Math.min(pageCount() - 1, value))));
    }

    public void replaceOverflow(List<ItemStack> catalysts) {
        // The list uses the layout of stacks(): the first two entries belong to the physical slots
        // and are skipped. A null list, or one of two or fewer entries, empties the overflow.
        storage.replace(catalysts == null || catalysts.size() <= PHYSICAL_CATALYST_SLOTS
                ? List.of() : catalysts.subList(PHYSICAL_CATALYST_SLOTS, catalysts.size()));
        clampPage();
    }

    public void save(CompoundTag tag, HolderLookup.Provider provider) {
        storage.save(tag, STORAGE_NBT, provider);
        tag.putInt(PAGE_NBT, page);
    }

    public void load(CompoundTag tag, HolderLookup.Provider provider) {
        // When the saved overflow cannot be loaded, the storage is cleared rather than keeping
        // stale contents.
        if (!storage.load(tag, STORAGE_NBT, provider)) {
            storage.clear();
        }
        page = Math.max(0, tag.getInt(PAGE_NBT));
        clampPage();
    }

    private int capacity() {
        Level current = level.get();
        // The client cannot scan recipes, so it uses the count synced from the server.
        if (current != null && current.isClientSide()) {
            return Math.max(0, syncedVisibleSlotCount);
        }
        int kinds = current == null ? 0 : NatureAuraRecipeScanner.catalystKindCount(current.getRecipeManager());
        // For example, 5 catalyst kinds leave 3 overflow slots, and fewer than 2 kinds leave 0.
        int overflow = Math.max(0, kinds - PHYSICAL_CATALYST_SLOTS);
        // With an opaque catalyst present, capacity is always one more than both the overflow and
        // the retained count. For example, overflow 3 and retained 4 give 5, which keeps one spare
        // slot.
        return current != null && NatureAuraRecipeScanner.hasOpaqueCatalyst(current.getRecipeManager())
                ? Math.max(overflow + 1, storage.retainedSlotCount() + 1)
                : overflow;
    }

    private boolean clientSide() {
        // A missing level is treated as server side.
        Level current = level.get();
        return current != null && current.isClientSide();
    }
}
