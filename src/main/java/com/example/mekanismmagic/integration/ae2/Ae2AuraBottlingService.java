/*
 * Turns empty bottles and Aura drawn from an ME grid into filled Aura bottles for a block
 * position. It keeps a per-level saved ledger of what has been taken from the grid but not yet
 * returned or delivered. Each entry point (bottleFromNetwork, acceptCraftingInputs, flushPending)
 * claims the position in the ledger's active set, first repays debts tied to that position and,
 * for a known owner, that owner's other positions, and releases the claim in a finally block.
 * Network requests simulate every leg before extracting anything. Each extraction is recorded as a
 * debt right after it happens, and the paid amount is converted into owed filled bottles. Anything
 * not inserted stays in the ledger for a later flush or a reload.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;

import com.example.mekanismmagic.integration.ae2.storage.MagicResourceKeys;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;
import de.ellpeck.naturesaura.api.aura.type.IAuraType;
import de.ellpeck.naturesaura.items.ItemAuraBottle;
import de.ellpeck.naturesaura.items.ModItems;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Bridges the local Aura Bottler to ME storage. Requests are power-bounded by the grid before
 * mutation, and imports are reconciled against a durable per-position debt ledger on later
 * interactions/reloads so item and Aura accounting is never lost across storage flush failures.
 */
public final class Ae2AuraBottlingService {
    /**
     * Aura units used per filled bottle; also the exact Aura amount a crafting input must carry.
     */
    public static final long AURA_PER_BOTTLE = 20000L;
    /**
     * Upper bound on bottles made by one bottleFromNetwork call; larger requests are clamped, not
     * rejected.
     */
    public static final int MAX_BOTTLES_PER_REQUEST = 64;

    private Ae2AuraBottlingService() {
    }

    /**
     * Returns the AE key of the empty-bottle item, or null when that item field is null; every
     * caller treats null as a refusal rather than an error.
     */
    private static AEItemKey emptyBottle() {
        return ModItems.BOTTLE_TWO_THE_REBOTTLING == null
                ? null
                : AEItemKey.of(new ItemStack(ModItems.BOTTLE_TWO_THE_REBOTTLING));
    }

    /**
     * PENDING means the position was already claimed or its ledger debts could not be fully
     * repaid, so the caller may retry later.
     */
    public enum Status {
        SUCCESS,
        INVALID_TYPE,
        UNAVAILABLE,
        PENDING
    }

    /**
     * bottled is the number of filled bottles actually inserted into the grid during this call,
     * which can be lower than the number paid for.
     */
    public record Result(int bottled, Status status) {
    }

    /**
     * The type is checked before the other arguments, so a bad key with a null level still reports
     * INVALID_TYPE.
     */
    public static Result bottleFromNetwork(ServerLevel level, BlockPos anchorPos, IGrid grid,
                                           IActionSource actor, AEKey selectedAuraKey, int requestedCount) {
        IAuraType type = typeForKey(selectedAuraKey);
        if (type == null) {
            return new Result(0, Status.INVALID_TYPE);
        }
        AEItemKey emptyBottle = emptyBottle();
        if (level == null || anchorPos == null || grid == null || actor == null || requestedCount <= 0 || emptyBottle == null) {
            return new Result(0, Status.UNAVAILABLE);
        }

        Ledger ledger = Ledger.get(level);
        long anchor = anchorPos.asLong();
        UUID owner = ownerOf(actor);
        // begin fails when this position is already being processed, for example inside a flush
        // for the same owner, and the request returns PENDING without touching storage.
        if (!ledger.begin(anchor)) {
            return new Result(0, Status.PENDING);
        }
        try {
            // Older debts must clear first: a position owned by another player is refused, and a
            // leftover debt of another Aura type would make Ledger.add throw.
            if (!flushOwned(ledger, anchor, owner, grid, actor)) {
                return new Result(0, Status.PENDING);
            }
            int count = Math.min(requestedCount, MAX_BOTTLES_PER_REQUEST);
            AEItemKey output = filledBottle(type);
            if (output == null) {
                return new Result(0, Status.UNAVAILABLE);
            }

            MEStorage inventory = grid.getStorageService().getInventory();
            IEnergyService energy = grid.getEnergyService();
            long possibleOutput = StorageHelper.poweredInsert(energy, inventory, output, count, actor, Actionable.SIMULATE);
            long possibleBottles = StorageHelper.poweredExtraction(energy, inventory, emptyBottle, count, actor, Actionable.SIMULATE);
            long possibleAura = StorageHelper.poweredExtraction(energy, inventory, selectedAuraKey,
                    (long) count * AURA_PER_BOTTLE, actor, Actionable.SIMULATE);
            // The plan is the smallest of the request, insertable outputs, extractable bottles and
            // whole bottles of Aura, with negative simulation results clamped to zero. For
            // example, count 64 with room for 64 outputs, 10 bottles and 150000 Aura gives min(64,
            // 10, 7) = 7.
            int planned = (int) Math.min(count, Math.min(Math.max(0L, possibleOutput),
                    Math.min(Math.max(0L, possibleBottles), Math.max(0L, possibleAura) / AURA_PER_BOTTLE)));
            if (planned <= 0) {
                return new Result(0, Status.UNAVAILABLE);
            }

            // Empty bottles are taken first and recorded at once as a refund, so they are returned
            // by a flush if later steps fall short.
            long bottles = Math.max(0L, Math.min(planned, StorageHelper.poweredExtraction(
                    energy, inventory, emptyBottle, planned, actor, Actionable.MODULATE)));
            if (bottles <= 0L) {
                return new Result(0, Status.UNAVAILABLE);
            }
            ledger.add(anchor, type.getName(), owner, 0L, bottles, 0L);

            // The real Aura extraction can differ from the simulation, so the amount actually
            // taken is recorded as a refund in the same way.
            long aura = Math.max(0L, Math.min(bottles * AURA_PER_BOTTLE,
                    StorageHelper.poweredExtraction(energy, inventory, selectedAuraKey, bottles * AURA_PER_BOTTLE, actor, Actionable.MODULATE)));
            ledger.add(anchor, type.getName(), owner, aura, 0L, 0L);
            // Only whole bottles covered by both legs are paid. With 7 bottles and 130000 Aura,
            // paid is 6, leaving 1 bottle and 10000 Aura as refunds. The paid inputs become owed
            // filled bottles in a single ledger update.
            int paid = (int) Math.min(bottles, aura / AURA_PER_BOTTLE);
            ledger.add(anchor, type.getName(), owner, -paid * AURA_PER_BOTTLE, -paid, paid);

            // Inserted filled bottles reduce the owed output; any shortfall stays in the ledger.
            long inserted = insertFilled(grid, actor, output, paid);
            ledger.add(anchor, type.getName(), owner, 0L, 0L, -inserted);
            // The final flush tries to return leftovers and owed output. SUCCESS requires the
            // ledger entry to be gone and at least one bottle inserted.
            boolean clear = flushOwned(ledger, anchor, owner, grid, actor);
            return new Result((int) inserted, clear ? (inserted > 0L ? Status.SUCCESS : Status.UNAVAILABLE) : Status.PENDING);
        } finally {
            // Releasing the claim in finally keeps the position usable even if a ledger update
            // throws.
            ledger.end(anchor);
        }
    }

    /** Accepts exactly one empty bottle and one bottle's worth of Aura and records a filled bottle owed as crafting output. */
    static boolean acceptCraftingInputs(ServerLevel level, BlockPos anchorPos, IGrid grid,
                                         IActionSource actor, AEKey selectedAuraKey, KeyCounter[] inputItems) {
        // Inputs are only validated here and nothing is extracted; the owed filled bottle is
        // inserted by a later flush of this position or owner.
        IAuraType type = typeForKey(selectedAuraKey);
        if (type == null || level == null || anchorPos == null || grid == null || actor == null
                || !exactCraftingInputs(selectedAuraKey, inputItems)) return false;
        Ledger ledger = Ledger.get(level);
        long anchor = anchorPos.asLong();
        UUID owner = ownerOf(actor);
        if (!ledger.begin(anchor)) return false;
        try {
            // Outstanding debts are cleared first so the new owed bottle cannot join a debt of
            // another Aura type or owner.
            if (!flushOwned(ledger, anchor, owner, grid, actor)) return false;
            AEItemKey output = filledBottle(type);
            if (output == null) return false;
            ledger.add(anchor, type.getName(), owner, 0L, 0L, 1L);
            return true;
        } finally {
            ledger.end(anchor);
        }
    }

    /** Retries repaying outstanding debts for this position and the actor's other positions. */
    static boolean flushPending(ServerLevel level, BlockPos anchorPos, IGrid grid, IActionSource actor) {
        if (level == null || anchorPos == null || grid == null || actor == null) return false;
        Ledger ledger = Ledger.get(level);
        long anchor = anchorPos.asLong();
        // Returns false without flushing when the position is already claimed.
        if (!ledger.begin(anchor)) return false;
        try {
            return flushOwned(ledger, anchor, ownerOf(actor), grid, actor);
        } finally {
            ledger.end(anchor);
        }
    }

    /**
     * Sums amounts across all counters and requires exactly one empty bottle and exactly
     * AURA_PER_BOTTLE of the selected Aura. Any other key with a positive amount rejects.
     * Zero-amount entries of other keys are ignored, while a null counter or a negative amount
     * rejects.
     */
    private static boolean exactCraftingInputs(AEKey auraKey, KeyCounter[] counters) {
        AEItemKey emptyBottle = emptyBottle();
        if (counters == null || emptyBottle == null) return false;
        long bottles = 0L;
        long aura = 0L;
        for (KeyCounter counter : counters) {
            if (counter == null) return false;
            for (Object2LongMap.Entry<appeng.api.stacks.AEKey> entry : counter) {
                long amount = entry.getLongValue();
                if (amount < 0L) return false;
                if (emptyBottle.equals(entry.getKey())) bottles += amount;
                else if (auraKey.equals(entry.getKey())) aura += amount;
                else if (amount > 0L) return false;
                // Stops as soon as either total overshoots its required value.
                if (bottles > 1L || aura > AURA_PER_BOTTLE) return false;
            }
        }
        return bottles == 1L && aura == AURA_PER_BOTTLE;
    }

    /**
     * Maps an AE key to its Nature's Aura type through the key's resource id; returns null for
     * keys without an id or with an unknown one.
     */
    static IAuraType typeForKey(AEKey key) {
        ResourceLocation id = MagicResourceKeys.resourceId(key);
        return id == null ? null : NaturesAuraAPI.AURA_TYPES.get(id);
    }

    /**
     * The owner is the acting player's UUID, otherwise the owning profile of the machine's
     * actionable node. It is null when neither exists, and then flushOwned only repays the
     * position itself.
     */
    private static UUID ownerOf(IActionSource actor) {
        if (actor == null) return null;
        Optional<Player> player = actor.player();
        if (player.isPresent()) return player.get().getUUID();
        return actor.machine().map(host -> host.getActionableNode())
                .map(IGridNode::getOwningPlayerProfileId).orElse(null);
    }

    /**
     * Builds the AE key of an Aura bottle set to the given type; a null type gives null.
     */
    static AEItemKey filledBottle(IAuraType type) {
        return type == null ? null : AEItemKey.of(ItemAuraBottle.setType(new ItemStack(ModItems.AURA_BOTTLE), type));
    }

    /**
     * Powered insert of filled bottles, clamped to 0..count so the ledger never subtracts more
     * than was owed.
     */
    private static long insertFilled(IGrid grid, IActionSource actor, AEItemKey output, long count) {
        if (count <= 0L) return 0L;
        return Math.max(0L, Math.min(count, StorageHelper.poweredInsert(
                grid.getEnergyService(), grid.getStorageService().getInventory(), output, count, actor)));
    }

    /**
     * Refuses when this position's debt belongs to another owner. After flushing this position, it
     * repays every other position whose debt has the same owner, claiming each one while it is
     * flushed. The first failed claim or flush stops the loop and returns false.
     */
    private static boolean flushOwned(Ledger ledger, long anchor, UUID owner, IGrid grid, IActionSource actor) {
        Debt current = ledger.debts.get(anchor);
        if (current != null && current.owner != null && !current.owner.equals(owner)) return false;
        if (!flush(ledger, anchor, grid, actor)) return false;
        if (owner == null) return true;
        // Iterates over a copy of the keys because flushing removes cleared entries from the map.
        for (long key : List.copyOf(ledger.debts.keySet())) {
            Debt upstream = ledger.debts.get(key);
            if (key == anchor || upstream == null || !owner.equals(upstream.owner)) continue;
            if (!ledger.begin(key)) return false;
            try {
                if (!flush(ledger, key, grid, actor)) return false;
            } finally {
                ledger.end(key);
            }
        }
        return true;
    }

    /**
     * Repays the Aura refund, then the empty-bottle refund, then the owed filled bottles, updating
     * the ledger after each partial success. The refunds use plain inserts, while filled bottles
     * use a powered insert. Returns true only when the entry has been removed, meaning every
     * amount reached zero.
     */
    private static boolean flush(Ledger ledger, long anchor, IGrid grid, IActionSource actor) {
        Debt debt = ledger.debts.get(anchor);
        if (debt == null) return true;
        IAuraType type = NaturesAuraAPI.AURA_TYPES.get(debt.type);
        AEKey aura = MagicResourceKeys.key(debt.type);
        AEItemKey output = filledBottle(type);
        // If the type is no longer registered or has no key, the debt is kept and reported as not
        // cleared.
        if (type == null || aura == null || output == null) return false;
        MEStorage inventory = grid.getStorageService().getInventory();
        AEItemKey emptyBottle = emptyBottle();
        if (emptyBottle == null) return false;
        if (debt.auraRefund > 0L) {
            long restored = Math.max(0L, Math.min(debt.auraRefund,
                    inventory.insert(aura, debt.auraRefund, Actionable.MODULATE, actor)));
            ledger.add(anchor, debt.type, debt.owner, -restored, 0L, 0L);
        }
        if (debt.emptyRefund > 0L) {
            long restored = Math.max(0L, Math.min(debt.emptyRefund,
                    inventory.insert(emptyBottle, debt.emptyRefund, Actionable.MODULATE, actor)));
            ledger.add(anchor, debt.type, debt.owner, 0L, -restored, 0L);
        }
        if (debt.filledOutput > 0L) {
            long inserted = insertFilled(grid, actor, output, debt.filledOutput);
            ledger.add(anchor, debt.type, debt.owner, 0L, 0L, -inserted);
        }
        return !ledger.debts.containsKey(anchor);
    }

    /**
     * Per-ServerLevel saved data that holds debts keyed by BlockPos.asLong, plus an in-memory set
     * of claimed positions that is never saved.
     */
    private static final class Ledger extends SavedData {
        private static final String DATA_NAME = "mekanism_magic_ae_aura_bottling_debts";
        private static final Factory<Ledger> FACTORY =
                new Factory<>(Ledger::new, Ledger::load, null);
        private final Map<Long, Debt> debts = new HashMap<>();
        private final Set<Long> active = new HashSet<>();

        static Ledger get(ServerLevel level) {
            return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
        }

        /**
         * begin returns false when the position is already claimed; each successful begin is
         * paired with end in a finally block.
         */
        boolean begin(long anchor) { return active.add(anchor); }
        void end(long anchor) { active.remove(anchor); }

        /**
         * Applies signed deltas to a position's debt, creating it with the given type and owner on
         * first use; an existing debt keeps its original owner. Throws on a type change, a long
         * overflow or any negative total. Removes the entry once all three amounts are zero, and
         * marks the data dirty so it is saved.
         */
        void add(long anchor, ResourceLocation type, UUID owner,
                 long aura, long empty, long filled) {
            Debt debt = debts.computeIfAbsent(anchor, ignored -> new Debt(type, owner));
            if (!debt.type.equals(type)) throw new IllegalStateException("Aura bottling debt type changed before repayment");
            debt.auraRefund = Math.addExact(debt.auraRefund, aura);
            debt.emptyRefund = Math.addExact(debt.emptyRefund, empty);
            debt.filledOutput = Math.addExact(debt.filledOutput, filled);
            if (debt.auraRefund < 0L || debt.emptyRefund < 0L || debt.filledOutput < 0L)
                throw new IllegalStateException("Negative Aura bottling debt");
            if (debt.empty()) debts.remove(anchor);
            setDirty();
        }

        /**
         * Skips entries whose type cannot be parsed, clamps negative amounts to zero and drops
         * empty entries, so a damaged save still loads as valid debts.
         */
        static Ledger load(CompoundTag tag, HolderLookup.Provider registries) {
            Ledger ledger = new Ledger();
            for (Tag value : tag.getList("debts", Tag.TAG_COMPOUND)) {
                CompoundTag saved = (CompoundTag) value;
                ResourceLocation type = ResourceLocation.tryParse(saved.getString("type"));
                if (type == null) continue;
                Debt debt = new Debt(type, saved.hasUUID("owner") ? saved.getUUID("owner") : null);
                debt.auraRefund = Math.max(0L, saved.getLong("aura"));
                debt.emptyRefund = Math.max(0L, saved.getLong("empty"));
                debt.filledOutput = Math.max(0L, saved.getLong("filled"));
                if (!debt.empty()) ledger.debts.put(saved.getLong("anchor"), debt);
            }
            return ledger;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag saved = new ListTag();
            debts.forEach((anchor, debt) -> {
                CompoundTag entry = new CompoundTag();
                entry.putLong("anchor", anchor);
                entry.putString("type", debt.type.toString());
                if (debt.owner != null) entry.putUUID("owner", debt.owner);
                entry.putLong("aura", debt.auraRefund);
                entry.putLong("empty", debt.emptyRefund);
                entry.putLong("filled", debt.filledOutput);
                saved.add(entry);
            });
            tag.put("debts", saved);
            return tag;
        }
    }

    /**
     * auraRefund and emptyRefund are inputs taken from the grid that are still owed back;
     * filledOutput counts filled bottles owed to the grid. Type and owner are fixed at creation.
     */
    private static final class Debt {
        private final ResourceLocation type;
        private final UUID owner;
        private long auraRefund;
        private long emptyRefund;
        private long filledOutput;
        private Debt(ResourceLocation type, UUID owner) { this.type = type; this.owner = owner; }
        private boolean empty() { return auraRefund == 0L && emptyRefund == 0L && filledOutput == 0L; }
    }
}
