/*
 * Turns stored energy into Aura on each server tick. Before each tick, and whenever an upgrade
 * changes, the energy rate is reset from the upgrade-adjusted Aura limit and per-Aura cost.
 * generateAura then finds the largest Aura amount that fits the Aura buffer and is fully paid for
 * by stored energy, extracts that energy and stores the Aura. On the server, getGenerationLimit
 * and getFePerAura compute live values; on the client they return copies kept in sync by the
 * container trackers. energyForAura is the one conversion from an Aura count to energy, used for
 * the rate, the search and the extraction.
 */
package com.example.mekanismmagic.integration.naturesaura;


import de.ellpeck.naturesaura.ModConfig;

import java.util.List;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.api.Upgrade;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableInt;
import mekanism.common.inventory.container.sync.SyncableLong;
import mekanism.common.util.MekanismUtils;
import mekanism.common.util.UnitDisplayUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Converts FE into Aura; every produced unit is backed by extracted energy. */
public final class FeAuraConverterBlockEntity extends NatureAuraGeneratorBlockEntity {

    /**
     * Passed to MekanismUtils.getTicks so that upgrades shrink it, and the Aura limit is 5000
     * divided by the result.
     */
    private static final int UPGRADE_REFERENCE_TICKS = 20;

    /**
     * Client-side copies written by the container trackers; they hold the config defaults until
     * the first sync arrives.
     */
    private long syncedFePerAura = NatureAuraMachineConfig.FE_CONVERTER_FE_PER_AURA;
    private int syncedGenerationLimit = NatureAuraMachineConfig.FE_CONVERTER_AURA_PER_TICK;

    public FeAuraConverterBlockEntity(BlockPos pos, BlockState state) {
        super(NaturesAuraRegistries.FE_AURA_CONVERTER_BLOCK.get().builtInRegistryHolder(),
                pos, state);
    }

    @Override
    protected void createMachineSlots(InventorySlotHelper helper, IContentsListener listener) {
        setupNativeItemIO(List.of(), List.of(), List.of());
    }

    @Override
    protected int energySlotX() {
        return 28;
    }

    @Override
    protected int energySlotY() {
        return 35;
    }

    public static long baseEnergyUsage() {
        return energyForAura(NatureAuraMachineConfig.FE_CONVERTER_AURA_PER_TICK, NatureAuraMachineConfig.FE_CONVERTER_FE_PER_AURA);
    }

    @Override
    protected int baseEnergyPerTick() {
        // energyForAura saturates to Long.MAX_VALUE on overflow, which this clamps to
        // Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, baseEnergyUsage());
    }

    public int getGenerationLimit() {
        if (level == null || !level.isClientSide()) {
            // Both floors of 1 matter: ticks of at least 1 prevent division by zero, and the
            // result stays at least 1 when ticks exceed 5000; for example, 20 ticks gives 250 Aura
            // per tick.
            int ticks = Math.max(1, MekanismUtils.getTicks(this, UPGRADE_REFERENCE_TICKS));
            return Math.max(1, Math.floorDiv(5000, ticks));
        }
        return syncedGenerationLimit;
    }

    public long getFePerAura() {
        if (level == null || !level.isClientSide()) {
            long usage = Math.max(1L, MekanismUtils.getEnergyPerTick(this, NatureAuraMachineConfig.FE_CONVERTER_BASE_FE_PER_TICK));
            int limit = Math.max(1, getGenerationLimit());
            // Ceiling division of the upgraded usage by the limit; for example, usage 1001 with
            // limit 250 gives 4 + 1 = 5.
            long upgradedCost = Math.floorDiv(usage, limit) + (usage % limit == 0L ? 0L : 1L);
            // Falls back to 0.05 when the Nature's Aura config or its ratio entry is not loaded.
            double nativeRatio = ModConfig.instance == null || ModConfig.instance.auraToRFRatio == null
                    ? 0.05D
                    : ModConfig.instance.auraToRFRatio.get();
            // floor(ratio) + 1 keeps the per-Aura cost strictly above the configured
            // auraToRFRatio, so 0.05 gives 1. A non-finite or huge ratio yields Long.MAX_VALUE,
            // which makes energyForAura saturate so that nothing can be produced.
            long loopSafeMinimum = Double.isFinite(nativeRatio) && nativeRatio < Long.MAX_VALUE
                    ? Math.max(1L, (long) Math.floor(nativeRatio) + 1L)
                    : Long.MAX_VALUE;
            return Math.max(upgradedCost, loopSafeMinimum);
        }
        return syncedFePerAura;
    }

    @Override
    protected void beforeGeneratorTick(ServerLevel serverLevel) {
        refreshEnergyRate();
    }

    @Override
    protected int generateAura(ServerLevel serverLevel) {
        if (energyContainer == null) {
            return 0;
        }
        long fePerAura = getFePerAura();
        int generationLimit = getGenerationLimit();
        // The nominal per-tick usage is set to the full-limit cost before any partial production
        // is decided.
        long nominalUsage = energyForAura(generationLimit, fePerAura);
        energyContainer.setEnergyPerTick(nominalUsage);

        int requested = Math.min(generationLimit, getAuraCapacity() - getStoredAura());
        // The simulated store must accept exactly the requested amount; otherwise nothing is
        // produced this tick.
        if (requested <= 0 || !storeAuraExact(requested, true)) {
            return 0;
        }
        long available = energyContainer.getEnergy();
        // Binary search for the largest count whose cost fits the available energy. The upper
        // midpoint stops the loop from stalling when high is low + 1; for example, a cost of 5 per
        // Aura, 23 available and 10 requested ends at 4.
        int low = 0;
        int high = requested;
        while (low < high) {
            int candidate = low + ((high - low + 1) / 2);
            long cost = energyForAura(candidate, fePerAura);
            if (cost < Long.MAX_VALUE && cost <= available) {
                low = candidate;
            } else {
                high = candidate - 1;
            }
        }
        int produced = low;
        if (produced <= 0) {
            setNotEnoughEnergyWarning(true);
            return 0;
        }
        setReducedEnergyWarning(produced < requested);
        long usage = energyForAura(produced, fePerAura);
        // Simulating first means no energy moves unless the full cost can be taken.
        if (energyContainer.extract(usage, Action.SIMULATE, AutomationType.INTERNAL) != usage) {
            return 0;
        }
        long extracted = energyContainer.extract(usage, Action.EXECUTE, AutomationType.INTERNAL);
        // If less was extracted than asked, or the real store fails, the energy already taken is
        // refunded.
        if (extracted != usage || !storeAuraExact(produced, false)) {
            refundProcessingEnergy(extracted);
            return 0;
        }
        return produced;
    }

    /**
     * Works in double to avoid long overflow, rounds up and returns at least 1. A non-finite,
     * overflowing or non-positive result saturates to Long.MAX_VALUE, which callers treat as
     * unaffordable; for example, 3 Aura at 5 FE with a factor of 2.5 gives 37.5, rounded up to 38.
     */
    private static long energyForAura(int aura, long fePerAura) {
        if (aura <= 0) {
            return 0L;
        }
        double joules = (double) aura * fePerAura * UnitDisplayUtils.EnergyUnit.FORGE_ENERGY.getConversion();
        if (!Double.isFinite(joules) || joules >= Long.MAX_VALUE || joules <= 0.0D) {
            return Long.MAX_VALUE;
        }
        return Math.max(1L, (long) Math.ceil(joules));
    }

    @Override
    protected void onNativeUpgradeChanged(Upgrade upgrade) {
        refreshEnergyRate();
    }

    private void refreshEnergyRate() {
        if (energyContainer != null) {
            energyContainer.setEnergyPerTick(energyForAura(getGenerationLimit(), getFePerAura()));
        }
    }

    @Override
    public void addContainerTrackers(MekanismContainer container) {
        super.addContainerTrackers(container);
        // Received values are floored at 1, matching the server-side minimums.
        container.track(SyncableLong.create(this::getFePerAura, value -> syncedFePerAura = Math.max(1L, value)));
        container.track(SyncableInt.create(this::getGenerationLimit,
                value -> syncedGenerationLimit = Math.max(1, value)));
    }
}
