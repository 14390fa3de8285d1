/*
 * Adapts an AE2 generic internal inventory, taken from AE's capability on blocks outside the
 * mekanism_magic namespace, into an EssenceResourceHost. Each channel maps to an AE key from
 * MagicResourceKeys, and every query walks the inventory's slots. Stored Essence is a simulated
 * extraction of everything, and capacity sums per-slot limits. Transfers move round-robin from a
 * per-channel starting hint, and executed ones are wrapped in a single AE batch. The provider
 * builds a new adapter on every lookup, so the hints last only as long as the caller keeps that
 * instance.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.AECapabilities;
import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;

import com.example.mekanismmagic.MekanismMagic;
import com.example.mekanismmagic.integration.ae2.storage.MagicResourceKeys;
import com.example.mekanismmagic.integration.common.resource.EssenceResourceCapabilities;
import com.example.mekanismmagic.integration.common.resource.EssenceResourceHost;
import com.example.mekanismmagic.integration.common.resource.EssenceResources;

import mekanism.api.Action;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Espone l'inventario generico di un'interfaccia AE come host Essence.
 *
 * <p>Tutti gli slot dell'inventario vengono interrogati. In modalita' MODULATE
 * il trasferimento avviene dentro un unico batch AE.
 */
public final class Ae2EssenceInterfaceStorage implements EssenceResourceHost {

    private final GenericInternalInventory inventory;
    /**
     * Per-channel start slots, indexed by channel number. Inserts and extracts keep separate
     * hints, so one direction does not shift where the other resumes.
     */
    private final int[] insertSlotHints = new int[EssenceResources.CHANNELS];
    private final int[] extractSlotHints = new int[EssenceResources.CHANNELS];

    private Ae2EssenceInterfaceStorage(GenericInternalInventory inventory) {
        this.inventory = inventory;
    }

    @Nullable
    static EssenceResourceHost create(@Nullable GenericInternalInventory inventory) {
        return inventory == null ? null : new Ae2EssenceInterfaceStorage(inventory);
    }

    @Nullable
    static EssenceResourceHost create(Level level, BlockPos pos, BlockState state,
            @Nullable BlockEntity blockEntity, @Nullable Direction side) {
        EssenceResourceHost selected = create(level.getCapability(AECapabilities.GENERIC_INTERNAL_INV,
                pos, state, blockEntity, side));
        // A found host, or any explicit side, is returned as is. Only a null side falls through to
        // scanning the six faces.
        if (selected != null || side != null) return selected;
        // Senza lato: preferisce la prima faccia che contiene o accetta Essence.
        EssenceResourceHost fallback = null;
        for (Direction candidate : Direction.values()) {
            EssenceResourceHost current = create(level.getCapability(
                    AECapabilities.GENERIC_INTERNAL_INV, pos, state, blockEntity, candidate));
            if (current == null) continue;
            if (fallback == null) fallback = current;
            for (int channel = 0; channel < EssenceResources.CHANNELS; channel++) {
                // Probing a face runs a simulated full extraction for each channel. A face that
                // neither holds nor accepts Essence is kept only as the first non-null fallback.
                if (current.getStoredEssence(channel) > 0 || current.getEssenceCapacity(channel) > 0) {
                    return current;
                }
            }
        }
        return fallback;
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(Ae2EssenceInterfaceStorage::registerCapabilities);
    }

    /**
     * Adds the Essence capability to every block, except this mod's own, that already has AE's
     * generic internal inventory registered; a block without an id is kept. Because it relies on
     * isBlockRegistered, it only sees registrations made before this listener runs.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        int registered = 0;
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if ((id == null || !"mekanism_magic".equals(id.getNamespace()))
                    && event.isBlockRegistered(AECapabilities.GENERIC_INTERNAL_INV, block)) {
                event.registerBlock(EssenceResourceCapabilities.ESSENCE,
                        Ae2EssenceInterfaceStorage::create, block);
                registered++;
            }
        }
        if (registered > 0) {
            MekanismMagic.LOGGER.info(
                    "Registered {} AE interface Essence capability adapters", registered);
        }
    }

    @Override
    public int getStoredEssence(int channel) {
        // Stored Essence is a simulated extraction of up to Integer.MAX_VALUE. As a side effect,
        // the extract hint moves to the first slot that would yield.
        return transfer(channel, Integer.MAX_VALUE, Actionable.SIMULATE, false);
    }

    @Override
    public int getEssenceCapacity(int channel) {
        // Counts getMaxAmount for each slot that is empty or already holds this key and accepts
        // it. The figure is therefore a maximum, not the remaining room.
        AEKey key = MagicResourceKeys.essence(channel);
        if (key == null) return 0;
        long total = 0L;
        for (int i = 0; i < inventory.size(); i++) {
            AEKey existingKey = inventory.getKey(i);
            if ((existingKey == null || key.equals(existingKey))
                    && inventory.isAllowedIn(i, key)) {
                long capacity = Math.max(0L, inventory.getMaxAmount(key));
                // The sum saturates. With a total of 2,147,483,000 and a slot limit of 1,000, only
                // 647 is added, the total reaches Integer.MAX_VALUE and the loop stops.
                total += Math.min(Integer.MAX_VALUE - total, capacity);
                if (total == Integer.MAX_VALUE) break;
            }
        }
        return (int) total;
    }

    @Override
    public int insertEssence(int channel, int amount, Action action) {
        return transfer(channel, amount, mode(action), true);
    }

    @Override
    public int extractEssence(int channel, int amount, Action action) {
        return transfer(channel, amount, mode(action), false);
    }

    @Override
    public boolean canInputEssence(int channel) {
        return EssenceResources.validChannel(channel);
    }

    @Override
    public boolean canOutputEssence(int channel) {
        return EssenceResources.validChannel(channel);
    }

    @Nullable
    private static Actionable mode(@Nullable Action action) {
        // A null action maps to null, which transfer treats as nothing to do. Execute becomes
        // MODULATE, and anything else becomes SIMULATE.
        return action == null ? null : action.execute() ? Actionable.MODULATE : Actionable.SIMULATE;
    }

    private int transfer(int channel, int requested, @Nullable Actionable activeMode, boolean insert) {
        AEKey key = MagicResourceKeys.essence(channel);
        // Each of these cases reports zero moved and leaves the hints untouched.
        if (key == null || activeMode == null || requested <= 0 || inventory.size() <= 0) {
            return 0;
        }
        // Only executed transfers are batched. The finally block closes the batch whether the slot
        // walk returns or throws.
        if (activeMode == Actionable.MODULATE) {
            inventory.beginBatch();
            try {
                return transferAcrossSlots(channel, key, requested, activeMode, insert);
            } finally {
                inventory.endBatch();
            }
        }
        return transferAcrossSlots(channel, key, requested, activeMode, insert);
    }

    private int transferAcrossSlots(int channel, AEKey key, int requested, Actionable activeMode,
            boolean insert) {
        int result = 0;
        int slots = inventory.size();
        int[] hints = insert ? insertSlotHints : extractSlotHints;
        // floorMod keeps a stale or negative hint inside the current slot count; for example, hint
        // 7 with 4 slots starts at slot 3.
        int start = Math.floorMod(hints[channel], slots);
        int firstMoved = -1;
        int lastMoved = -1;
        for (int offset = 0; offset < slots && result < requested; offset++) {
            int slot = (start + offset) % slots;
            long moved = insert
                    ? inventory.insert(slot, key, requested - result, activeMode)
                    : inventory.extract(slot, key, requested - result, activeMode);
            // Clamps each slot's reported amount to between zero and what is still owed. The
            // result can then never exceed the request and always fits in an int.
            int effective = (int) Math.max(0L, Math.min(requested - result, moved));
            if (effective <= 0) continue;
            if (firstMoved < 0) firstMoved = slot;
            lastMoved = slot;
            result += effective;
        }
        // Lo slot di partenza successivo: il primo usato in simulazione, l'ultimo in esecuzione.
        if (firstMoved >= 0) {
            // Example: with 4 slots, hint 2 and a request of 100, slot 2 gives 30, slot 3 gives 0
            // and slot 0 gives 70. That moves 100, and the hint becomes 2 after a simulation but 0
            // after an execution.
            hints[channel] = activeMode == Actionable.SIMULATE ? firstMoved : lastMoved;
        }
        return result;
    }
}
