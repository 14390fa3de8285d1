/*
 * Fixed tuning values for the Nature's Aura machines: aura capacities and transfer rates, energy
 * costs and buffers, and tick intervals. Also holds the resource id that recipes use to look up
 * their aura cost. Altar factory values scale the single-altar values by the number of processes a
 * factory tier runs, with overflow checks.
 */
package com.example.mekanismmagic.integration.naturesaura;

import mekanism.common.tier.FactoryTier;

import net.minecraft.resources.ResourceLocation;

public final class NatureAuraMachineConfig {
    /**
     * Key passed to MachineRecipeResult.resourceCost to read a recipe's aura cost.
     */
    static final ResourceLocation AURA_RESOURCE = ResourceLocation.fromNamespaceAndPath("naturesaura", "aura");

    static final int FIELD_CAPACITY = 500_000;
    static final int FIELD_TRANSFER = 5_000;
    static final int FIELD_INTERVAL = 20;
    static final int FIELD_MAX_BACKOFF = 200;
    static final int FIELD_BALANCE_DEAD_ZONE = 25_000;
    static final int FIELD_RADIUS = 20;
    static final int FIELD_FE_PER_AURA = 20;
    static final long ENERGY_CAPACITY = 4_000_000L;

    /**
     * Tied to the field values, so changing FIELD_CAPACITY or FIELD_TRANSFER also changes the
     * altar and every altar factory tier.
     */
    static final int ALTAR_CAPACITY = FIELD_CAPACITY;
    static final int ALTAR_TRANSFER = FIELD_TRANSFER;
    public static final int ALTAR_BASE_ENERGY_PER_TICK = 50;
    static final long ALTAR_ENERGY_CAPACITY = 2_000_000L;

    static final int OFFERING_BASE_ENERGY_PER_TICK = 100;
    static final long OFFERING_ENERGY_CAPACITY = 2_000_000L;
    static final int OFFERING_TRIGGER_INTERVAL = 20;
    static final int OFFERING_OUTPUT_INTERVAL = 3;

    static final int TREE_RITUAL_BASE_ENERGY_PER_TICK = 200;

    public static final int GENERATOR_AURA_CAPACITY = 4_000_000;
    public static final int GENERATOR_AURA_TRANSFER = 64_000;

    public static final int FE_CONVERTER_AURA_PER_TICK = 250;
    public static final int FE_CONVERTER_FE_PER_AURA = 20;
    public static final int FE_CONVERTER_BASE_FE_PER_TICK = 5_000;
    public static final long FE_CONVERTER_ENERGY_CAPACITY = 4_000_000L;

    static int altarFactoryCapacity(FactoryTier tier) {
        // Reads the tier's processes count and uses the int overload, so tiered and raw-count
        // callers get the same numbers.
        return altarFactoryCapacity(tier.processes);
    }

    static int altarFactoryTransfer(FactoryTier tier) {
        return altarFactoryTransfer(tier.processes);
    }

    static long altarFactoryEnergyCapacity(FactoryTier tier) {
        return altarFactoryEnergyCapacity(tier.processes);
    }

    public static int altarFactoryCapacity(int processes) {
        // For 3 processes this gives 1,500,000; multiplyExact throws ArithmeticException rather
        // than wrapping once processes exceed 4,294 (the int limit divided by 500,000).
        return Math.multiplyExact(ALTAR_CAPACITY, processes);
    }

    public static int altarFactoryTransfer(int processes) {
        return Math.multiplyExact(ALTAR_TRANSFER, processes);
    }

    public static long altarFactoryEnergyCapacity(int processes) {
        // Widened to long before multiplying, so 3 processes give 6,000,000; only an overflow of
        // the long range throws.
        return Math.multiplyExact(ALTAR_ENERGY_CAPACITY, (long) processes);
    }

    /**
     * Only static members, so the class cannot be instantiated.
     */
    private NatureAuraMachineConfig() {}
}
