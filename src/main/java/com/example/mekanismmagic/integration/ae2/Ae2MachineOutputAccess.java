/*
 * Pushes a machine's output items, or any resource a caller can take and give back, into an AE2
 * grid's storage, and tracks per block entity any amount already taken from the machine but not
 * yet accepted. exportResource simulates a powered insert and takes the probed amount through a
 * reserve callback. It records that amount as pending, does the real insert, and hands any
 * shortfall back through a restore callback. Per-tile State limits a tile to eight attempts per
 * game tick and one per key, and blocks a key for twenty ticks after a rejection. flushPending
 * retries pending amounts, and save and load carry them through NBT.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.config.Actionable;
import appeng.api.ids.AEComponents;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.StorageHelper;

import com.example.mekanismmagic.MekanismMagic;
import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.integration.common.network.MachineAeNodeOwnershipHooks;
import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.LongUnaryOperator;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.inventory.IInventorySlot;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

final class Ae2MachineOutputAccess {
    static final String PENDING_TAG = "magic_native_ae_pending_exports";

    private static final int MAX_INSERTS_PER_TICK = 8;
    private static final int REJECT_RETRY_TICKS = 20;
    /**
     * Weak keys let a tile's State be collected once the block entity is no longer referenced
     * elsewhere; state() creates an empty State on first use.
     */
    private static final Map<BlockEntity, State> STATES
            = Collections.synchronizedMap(new WeakHashMap<>());

    private Ae2MachineOutputAccess() {}

    /**
     * Item outputs are exported only when the machine implements the automation interface, item
     * output is enabled, the machine does not do its own network output and the node is not
     * externally owned. Slots are grouped by item key and each group is offered to exportResource
     * once.
     */
    static void exportItems(BlockEntity tile, IGrid grid, IActionSource actor) {
        if (!(tile instanceof IMekanismMagicAutomation machine)
                || !MachineAeResourceHooks.isOutputEnabled(tile, MachineAeResourceHooks.OUTPUT_ITEMS)
                || machine.mekanismMagicSupportsDirectNetworkOutput()
                || MachineAeNodeOwnershipHooks.externallyOwned(tile))
            return;
        // Identity-based, so a slot counts as protected only if the same slot object appears in
        // one of the three lists.
        Set<IInventorySlot> protectedSlots = Collections.newSetFromMap(new IdentityHashMap<>());
        protectedSlots.addAll(machine.mekanismMagicPatternInputs());
        protectedSlots.addAll(machine.mekanismMagicPersistentInputs());
        protectedSlots.addAll(machine.mekanismMagicManualOnlySlots());
        // Insertion order follows the output slot order, which keeps the cursor rotation stable
        // while the outputs stay the same.
        Map<AEItemKey, List<IInventorySlot>> groups = new LinkedHashMap<>();
        for (IInventorySlot slot : machine.mekanismMagicPatternOutputs()) {
            if (protectedSlots.contains(slot)) continue;
            ItemStack stack = slot.extractItem(Integer.MAX_VALUE, Action.SIMULATE, AutomationType.EXTERNAL);
            if (stack.isEmpty()) continue;
            AEItemKey key = AEItemKey.of(stack);
            groups.computeIfAbsent(key, ignored -> new ArrayList<>()).add(slot);
        }
        List<Map.Entry<AEItemKey, List<IInventorySlot>>> entries = List.copyOf(groups.entrySet());
        if (entries.isEmpty()) return;
        // The cursor advances every call, so the starting group rotates. For example, with 3
        // groups and cursor 4, start is 1 and the visit order is 1, 2, 0. Groups late in the list
        // are not starved by the per-tick insert cap.
        int start = Math.floorMod(state(tile).itemCursor++, entries.size());
        for (int offset = 0; offset < entries.size(); offset++) {
            Map.Entry<AEItemKey, List<IInventorySlot>> group = entries.get((start + offset) % entries.size());
            AEItemKey key = group.getKey();
            // Re-summed per group and re-checked against the key. With two matching slots holding
            // 64 and 10, the offer is 74.
            long simulated = 0;
            for (IInventorySlot slot : group.getValue()) {
                ItemStack current = slot.extractItem(Integer.MAX_VALUE,
                        Action.SIMULATE, AutomationType.EXTERNAL);
                if (!current.isEmpty() && key.equals(AEItemKey.of(current)))
                    simulated += current.getCount();
            }
            Map<IInventorySlot, Integer> reservations = new LinkedHashMap<>();
            // Reserve really extracts up to the requested amount slot by slot. It records each
            // slot's take so that restore can return items to the same slots.
            exportResource(tile, grid, actor, key, simulated, 0, amount -> {
                long reserved = 0;
                for (IInventorySlot slot : group.getValue()) {
                    // extractItem takes an int, so the remaining request is clamped to
                    // Integer.MAX_VALUE.
                    int requested = (int) Math.min(Integer.MAX_VALUE, amount - reserved);
                    if (requested <= 0) break;
                    ItemStack current = slot.extractItem(requested, Action.SIMULATE,
                            AutomationType.EXTERNAL);
                    if (current.isEmpty() || !key.equals(AEItemKey.of(current))) continue;
                    ItemStack extracted = slot.extractItem(requested, Action.EXECUTE,
                            AutomationType.EXTERNAL);
                    reservations.put(slot, extracted.getCount());
                    reserved += extracted.getCount();
                }
                return reserved;
            }, amount -> {
                long restored = 0;
                for (Map.Entry<IInventorySlot, Integer> reservation : reservations.entrySet()) {
                    int requested = (int) Math.min(reservation.getValue(), amount - restored);
                    if (requested <= 0) break;
                    restored += restoreItem(reservation.getKey(), key, requested);
                }
                return restored;
            });
        }
    }

    /**
     * Items go back only into an empty slot or one holding the same item. Room is the smaller of
     * the slot limit and max stack size, minus the current count. For example, a slot with 60 and
     * a limit of 64 takes back 4 of a 10 request, and the other 6 stay pending.
     */
    private static long restoreItem(IInventorySlot slot, AEItemKey key, int amount) {
        ItemStack current = slot.getStack();
        if (!current.isEmpty() && !key.equals(AEItemKey.of(current))) return 0;
        ItemStack template = key.toStack(1);
        int room = Math.max(0,
                Math.min(slot.getLimit(template), template.getMaxStackSize()) - current.getCount());
        int restored = Math.min(amount, room);
        if (restored > 0) slot.setStack(key.toStack(current.getCount() + restored));
        return restored;
    }

    /** @return amount accepted by the network. */
    static long exportResource(BlockEntity tile, IGrid grid, IActionSource actor, AEKey key,
            long amount, int resourceBit, LongUnaryOperator reserve, LongUnaryOperator restore) {
        // Returns 0 on a client, on a removed tile, for a null key or for a non-positive amount,
        // before any state is touched.
        if (tile == null || tile.isRemoved() || tile.getLevel() == null
                || tile.getLevel().isClientSide() || key == null || amount <= 0) return 0;
        // A resource bit of 0 means item output
        int outputKind = resourceBit == 0 ? MachineAeResourceHooks.OUTPUT_ITEMS : resourceBit;
        if (!MachineAeResourceHooks.isOutputEnabled(tile, outputKind)) return 0;
        State state = state(tile);
        // begin applies the tick budget and sets busy; the outer finally always clears busy again.
        if (!begin(tile, state, key)) return 0;
        try {
            // The accepted amount is clamped into the range 0 to amount, so a network reporting
            // more than offered cannot inflate later steps.
            long probed = bounded(amount, StorageHelper.poweredInsert(
                    grid.getEnergyService(), grid.getStorageService().getInventory(),
                    key, amount, actor, Actionable.SIMULATE));
            if (probed <= 0) {
                // A network that accepts none of the key blocks that key for twenty ticks.
                reject(tile, state, key);
                return 0;
            }

            // Nothing has been taken from the machine yet, so bailing out here loses nothing.
            if (tile.isRemoved() || tile.getLevel().getBlockEntity(tile.getBlockPos()) != tile
                    || !MachineAeResourceHooks.isOutputEnabled(tile, outputKind))
                return 0;
            // The reserve callback may take less than the probe. Only what it actually took,
            // clamped to the probe, is committed.
            long provisional = bounded(probed, reserve.applyAsLong(probed));
            if (provisional <= 0) return 0;
            // The amount is recorded as pending before the real insert, so a throw or a save
            // during the insert leaves it accounted for. addExact throws on overflow.
            state.pending.merge(key, provisional, Math::addExact);
            tile.setChanged();
            long inserted = 0;
            // While inFlight is set, save marks this key's pending entry as uncertain.
            state.inFlight = key;
            try {
                inserted = bounded(provisional, StorageHelper.poweredInsert(
                        grid.getEnergyService(), grid.getStorageService().getInventory(),
                        key, provisional, actor));
                debitPending(state, key, inserted);
            } catch (RuntimeException exception) {
                // How much the network took is unknown, so the whole provisional amount stays
                // pending. flushPending then skips the key.
                state.uncertain.add(key);
                tile.setChanged();
                MekanismMagic.LOGGER.error(
                        "AE output commit failed for {} at {}; reserved {} of {} quarantined",
                        tile.getType(), tile.getBlockPos(), provisional, key, exception);
                return 0;
            } finally {
                state.inFlight = null;
            }
            // For example, with 64 reserved and 50 inserted, 14 goes to restore. If restore
            // returns 10, then 4 remain pending for flushPending.
            long shortfall = provisional - inserted;
            if (shortfall > 0) {
                state.inFlight = key;
                try {
                    long restored = bounded(shortfall, restore.applyAsLong(shortfall));
                    debitPending(state, key, restored);
                } catch (RuntimeException exception) {
                    state.uncertain.add(key);
                    MekanismMagic.LOGGER.error(
                            "AE output rollback failed at {}; reservation quarantined",
                            tile.getBlockPos(), exception);
                } finally {
                    state.inFlight = null;
                }
            }
            tile.setChanged();
            // A partial insert also starts the retry delay.
            if (inserted < provisional) reject(tile, state, key);
            MachineAeResourceHooks.recordTransfer(tile, resourceBit, inserted);
            return inserted;
        } finally {
            state.busy = false;
        }
    }

    /**
     * Retries each pending key that is not uncertain through the same per-tick budget. Returns
     * true only when nothing is pending or dormant.
     */
    static boolean flushPending(BlockEntity tile, IGrid grid, IActionSource actor) {
        State state = state(tile);
        if (state.busy || tile.isRemoved()) return false;
        // The entries are copied because debitPending removes entries during the loop.
        for (Map.Entry<AEKey, Long> entry : List.copyOf(state.pending.entrySet())) {
            if (state.uncertain.contains(entry.getKey())) continue;
            if (!begin(tile, state, entry.getKey())) continue;
            state.inFlight = entry.getKey();
            try {
                long accepted = bounded(entry.getValue(), StorageHelper.poweredInsert(
                        grid.getEnergyService(), grid.getStorageService().getInventory(),
                        entry.getKey(), entry.getValue(), actor));
                debitPending(state, entry.getKey(), accepted);
                if (accepted < entry.getValue()) reject(tile, state, entry.getKey());
                if (accepted > 0) tile.setChanged();
            } catch (RuntimeException exception) {
                state.uncertain.add(entry.getKey());
                tile.setChanged();
                MekanismMagic.LOGGER.error(
                        "AE pending output commit failed at {}; reservation quarantined",
                        tile.getBlockPos(), exception);
            } finally {
                state.inFlight = null;
                // busy is cleared per entry because each begin sets it.
                state.busy = false;
            }
        }
        return state.pending.isEmpty() && state.dormant.isEmpty();
    }

    /**
     * The first call in a new game tick resets the counters and drops expired retry blocks. For
     * example, a rejection at tick 100 blocks the key until tick 120, when it is removed.
     */
    private static boolean begin(BlockEntity tile, State state, AEKey key) {
        if (state.busy || tile.isRemoved() || tile.getLevel() == null
                || tile.getLevel().getBlockEntity(tile.getBlockPos()) != tile)
            return false;
        long now = tile.getLevel().getGameTime();
        if (now != state.tick) {
            state.tick = now;
            state.inserts = 0;
            state.attempted.clear();
            state.retryAfter.entrySet().removeIf(entry -> entry.getValue() <= now);
        }
        // attempted.add returns false for a key already tried this tick, so each key gets at most
        // one attempt per tick.
        if (state.inserts >= MAX_INSERTS_PER_TICK || state.retryAfter.containsKey(key)
                || !state.attempted.add(key))
            return false;
        state.inserts++;
        state.busy = true;
        return true;
    }

    private static void reject(BlockEntity tile, State state, AEKey key) {
        state.retryAfter.put(key, tile.getLevel().getGameTime() + REJECT_RETRY_TICKS);
    }

    /**
     * Clamps into the range 0 to requested. For example, requested 64 with 80 accepted gives 64,
     * and with -1 accepted gives 0.
     */
    private static long bounded(long requested, long accepted) {
        return Math.max(0, Math.min(requested, accepted));
    }

    /**
     * Entries at zero or below are removed, so pending holds only positive amounts.
     */
    private static void debitPending(State state, AEKey key, long amount) {
        long remaining = state.pending.getOrDefault(key, 0L) - amount;
        if (remaining <= 0) state.pending.remove(key);
        else state.pending.put(key, remaining);
    }

    private static State state(BlockEntity tile) {
        return STATES.computeIfAbsent(tile, ignored -> new State());
    }

    static void save(BlockEntity tile, CompoundTag data, HolderLookup.Provider lookup) {
        // Cleared first so that a tile with nothing pending leaves no stale list behind.
        data.remove(PENDING_TAG);
        State state = STATES.get(tile);
        if (state == null || (state.pending.isEmpty() && state.dormant.isEmpty())) return;
        // Dormant raw tags are written back unchanged, ahead of the live pending entries.
        ListTag pending = state.dormant.copy();
        state.pending.forEach((key, amount) -> {
            CompoundTag entry = GenericStack.writeTag(
                    lookup, new GenericStack(key, amount));
            if (state.uncertain.contains(key) || key.equals(state.inFlight))
                entry.putBoolean("uncertain", true);
            pending.add(entry);
        });
        data.put(PENDING_TAG, pending);
    }

    /**
     * Replaces the tile's State outright, so retry blocks, tick counters and the item cursor start
     * fresh.
     */
    static void load(BlockEntity tile, CompoundTag data, HolderLookup.Provider lookup) {
        State loaded = new State();
        for (Tag value : data.getList(PENDING_TAG, Tag.TAG_COMPOUND)) {
            GenericStack stack;
            try {
                stack = GenericStack.readTag(lookup, (CompoundTag) value);
            } catch (RuntimeException missingKey) {
                loaded.dormant.add(value.copy());
                continue;
            }
            if (stack == null || stack.what().get(AEComponents.MISSING_CONTENT_AEKEY_DATA) != null) {
                loaded.dormant.add(value.copy());
                continue;
            }
            if (stack != null && stack.amount() > 0)
                loaded.pending.merge(stack.what(), stack.amount(),
                        (left, right) -> left > Long.MAX_VALUE - right
                                ? Long.MAX_VALUE : left + right);
            if (stack != null && ((CompoundTag) value).getBoolean("uncertain"))
                loaded.uncertain.add(stack.what());
        }
        STATES.put(tile, loaded);
    }

    /**
     * Per-tile export bookkeeping. retryAfter maps a key to the game tick when it may be tried
     * again. tick starts at Long.MIN_VALUE, so the first begin always resets the counters.
     */
    private static final class State {
        private final ListTag dormant = new ListTag();
        private final Map<AEKey, Long> pending = new LinkedHashMap<>();
        private final Map<AEKey, Long> retryAfter = new LinkedHashMap<>();
        private final Set<AEKey> attempted = new HashSet<>();
        private final Set<AEKey> uncertain = new HashSet<>();
        private long tick = Long.MIN_VALUE;
        private int inserts;
        private int itemCursor;
        private boolean busy;
        private AEKey inFlight;
    }
}
