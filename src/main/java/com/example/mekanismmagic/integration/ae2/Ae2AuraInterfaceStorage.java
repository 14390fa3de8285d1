/*
 * Exposes any block that already has AE's generic internal inventory as a Nature's Aura container,
 * storing Aura in that inventory as the AE key for the level's Aura type. Registration walks every
 * block during capability registration and installs a provider that wraps the block's inventory
 * for the queried side, or searches all sides when no side is given. Stores and drains spread an
 * amount over the inventory slots. Each search starts at a remembered slot, and only real
 * transfers are batched.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.AECapabilities;
import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;

import com.example.mekanismmagic.MekanismMagic;
import com.example.mekanismmagic.integration.ae2.storage.MagicResourceKeys;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;
import de.ellpeck.naturesaura.api.aura.container.IAuraContainer;
import de.ellpeck.naturesaura.api.aura.type.IAuraType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.jetbrains.annotations.Nullable;

public final class Ae2AuraInterfaceStorage implements IAuraContainer {
    private final GenericInternalInventory inventory;
    private final IAuraType auraType;
    private final AEKey key;
    /**
     * Slots where the next insert and extract searches start, kept separately for each direction.
     */
    private int insertSlotHint;
    private int extractSlotHint;

    private Ae2AuraInterfaceStorage(GenericInternalInventory inventory, IAuraType auraType, AEKey key) {
        this.inventory = inventory;
        this.auraType = auraType;
        this.key = key;
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(Ae2AuraInterfaceStorage::registerCapabilities);
    }

    /**
     * Only blocks that already have the AE inventory capability when this listener runs get an
     * adapter.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        int registered = 0;
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!event.isBlockRegistered(AECapabilities.GENERIC_INTERNAL_INV, block)) continue;
            event.registerBlock(NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY,
                    (level, pos, state, blockEntity, side) -> create(level, pos, state, blockEntity, side),
                    block);
            registered++;
        }
        if (registered > 0) {
            MekanismMagic.LOGGER.info("Registered {} AE Aura interface capability adapters", registered);
        }
    }

    static @Nullable IAuraContainer create(@Nullable GenericInternalInventory inventory,
                                           @Nullable IAuraType auraType) {
        // Returns null when there is no inventory, no Aura type for the level, or no AE key for
        // that type, so callers can fall through to another source.
        if (inventory == null || auraType == null) return null;
        AEKey key = MagicResourceKeys.key(auraType.getName());
        if (key == null) return null;
        return new Ae2AuraInterfaceStorage(inventory, auraType, key);
    }

    static @Nullable IAuraContainer create(Level level, BlockPos pos, BlockState state,
                                           @Nullable BlockEntity blockEntity, @Nullable Direction side) {
        IAuraType auraType = IAuraType.forLevel(level);
        IAuraContainer direct = create(level.getCapability(
                AECapabilities.GENERIC_INTERNAL_INV, pos, state, blockEntity, side), auraType);
        // A direct hit or any explicit side ends the lookup; only an unsided query searches every
        // direction.
        if (direct != null || side != null) return direct;

        IAuraContainer fallback = null;
        for (Direction candidate : Direction.values()) {
            IAuraContainer container = create(level.getCapability(
                    AECapabilities.GENERIC_INTERNAL_INV, pos, state, blockEntity, candidate), auraType);
            if (container == null) continue;
            if (fallback == null) fallback = container;
            // A side that can simulate moving one unit in either direction is preferred; otherwise
            // the first side with any inventory is returned.
            if (container.drainAura(1, true) > 0 || container.storeAura(1, true) > 0) return container;
        }
        return fallback;
    }

    @Override
    public int storeAura(int amount, boolean simulate) {
        return transfer(Math.max(0, amount), Actionable.ofSimulate(simulate), true);
    }

    @Override
    public int drainAura(int amount, boolean simulate) {
        return transfer(Math.max(0, amount), Actionable.ofSimulate(simulate), false);
    }

    @Override
    public int getStoredAura() {
        // The stored amount is what one simulated drain of Integer.MAX_VALUE would yield, so it is
        // capped at Integer.MAX_VALUE.
        return drainAura(Integer.MAX_VALUE, true);
    }

    @Override
    public int getMaxAura() {
        // Sums per-slot limits over slots that are empty or hold this key and accept it,
        // saturating at Integer.MAX_VALUE. For example, with capacity at MAX-10 and a slot of 100,
        // only 10 is added and the loop stops.
        long capacity = 0L;
        for (int slot = 0; slot < inventory.size(); slot++) {
            AEKey existing = inventory.getKey(slot);
            if ((existing == null || key.equals(existing)) && inventory.isAllowedIn(slot, key)) {
                long slotCapacity = Math.max(0L, inventory.getMaxAmount(key));
                capacity += Math.min(Integer.MAX_VALUE - capacity, slotCapacity);
                if (capacity == Integer.MAX_VALUE) break;
            }
        }
        return (int) capacity;
    }

    @Override
    public int getAuraColor() {
        return auraType.getColor();
    }

    @Override
    public boolean isAcceptableType(IAuraType candidate) {
        // Accepts any type similar to this container's type, not only the identical one.
        return candidate != null && candidate.isSimilar(auraType);
    }

    private int transfer(int amount, Actionable mode, boolean insert) {
        // Zero amounts and an inventory with no slots move nothing; storeAura and drainAura
        // already turn negative amounts into zero.
        if (amount <= 0 || inventory.size() <= 0) return 0;
        // Only real transfers are wrapped in beginBatch/endBatch, and endBatch runs even if a slot
        // transfer throws.
        if (mode == Actionable.MODULATE) {
            inventory.beginBatch();
            try {
                return transferAcrossSlots(amount, mode, insert);
            } finally {
                inventory.endBatch();
            }
        }
        return transferAcrossSlots(amount, mode, insert);
    }

    private int transferAcrossSlots(int amount, Actionable mode, boolean insert) {
        int moved = 0;
        int slots = inventory.size();
        // floorMod keeps a stale hint in range if the slot count has shrunk. With 9 slots and hint
        // 7, slots are visited in the order 7, 8, 0, …, 6.
        int start = Math.floorMod(insert ? insertSlotHint : extractSlotHint, slots);
        int firstAcceptedSlot = -1;
        int lastAcceptedSlot = -1;
        for (int offset = 0; offset < slots && moved < amount; offset++) {
            int slot = (start + offset) % slots;
            long transferred = insert
                    ? inventory.insert(slot, key, amount - moved, mode)
                    : inventory.extract(slot, key, amount - moved, mode);
            // Each slot's result is clamped to what is still needed, so moved never exceeds
            // amount.
            int accepted = (int) Math.max(0L, Math.min(amount - moved, transferred));
            if (accepted > 0) {
                if (firstAcceptedSlot < 0) firstAcceptedSlot = slot;
                lastAcceptedSlot = slot;
                moved += accepted;
            }
        }

        if (firstAcceptedSlot >= 0) {
            // After a simulation the next search starts at the first slot that accepted;
            // after a real transfer it continues from the last one.
            int next = mode == Actionable.SIMULATE ? firstAcceptedSlot : lastAcceptedSlot;
            if (insert) insertSlotHint = next; else extractSlotHint = next;
        }
        return moved;
    }
}
