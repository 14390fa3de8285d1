/*
 * Constants and small formulas for the Ars Nouveau machines. Capacities scale linearly with the
 * number of processes and throw on overflow instead of wrapping.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import net.minecraft.resources.ResourceLocation;

public final class ArsNouveauMachineConfig {
    /** Key of the Source cost in a machine recipe result's resource costs. */
    public static final ResourceLocation SOURCE_RESOURCE = ResourceLocation.fromNamespaceAndPath("ars_nouveau", "source");

    /** Source each imbuement factory process can hold; the factory's buffer scales with its processes. */
    static final int IMBUEMENT_SOURCE_PER_PROCESS = 10_000;
    public static final int IMBUEMENT_BASE_ENERGY_PER_TICK = 50;
    static final long IMBUEMENT_ENERGY_CAPACITY = 2_000_000L;
    static final int IMBUEMENT_TICKS = 200;
    /** Source a factory side moves per tick to or from a neighbouring source tile. */
    static final int IMBUEMENT_SOURCE_TRANSFER = 1_000;

    private ArsNouveauMachineConfig() {
    }

    /** The machine pays what the apparatus would; a negative recipe cost counts as none. */
    public static int apparatusSourceCost(int recipeSourceCost) {
        return Math.max(0, recipeSourceCost);
    }

    /**
     * Example: 3 processes hold 30,000 Source. multiplyExact throws ArithmeticException instead of
     * wrapping to a negative capacity.
     */
    static int imbuementSourceCapacity(int processes) {
        return Math.multiplyExact(IMBUEMENT_SOURCE_PER_PROCESS, processes);
    }

    public static long imbuementEnergyCapacity(int processes) {
        // The cast makes the multiply run in long. Example: one process, as the apparatus
        // processor uses, gives 2,000,000.
        return Math.multiplyExact(IMBUEMENT_ENERGY_CAPACITY, (long) processes);
    }
}
