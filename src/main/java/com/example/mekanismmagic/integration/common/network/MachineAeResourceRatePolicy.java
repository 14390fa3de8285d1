/*
 * Computes how much energy or aura a machine may move in one tick from its local capacity, free
 * room and workload, capped by fixed ceilings. Both budgets are 0 when capacity or free room is
 * zero or less.
 */
package com.example.mekanismmagic.integration.common.network;

/**
 * Per-tick transfer budgets for machine energy and aura.
 */
public final class MachineAeResourceRatePolicy {
    public static final long MAX_ENERGY_J_PER_TICK = 20_000_000L;
    public static final int MAX_AURA_PER_TICK = 250_000;

    private static final long MIN_ENERGY_J_PER_TICK = 2_048L;

    private MachineAeResourceRatePolicy() {
    }

    /**
     * Takes the larger of capacity/40 (rounded up), four times nominal × lanes (lanes at least 1)
     * and 2_048, then limits it by free room and the cap. For example, capacity 1_000_000 gives
     * 25_000, and with free 10_000 the result is 10_000.
     */
    public static long energyBudget(
        final long localCapacityJ,
        final long freeJ,
        final long nominalJPerTick,
        final int parallelLanes
    ) {
        if (localCapacityJ <= 0L || freeJ <= 0L) {
            return 0L;
        }
        final long localWindow = ceilDivide(localCapacityJ, 40L);
        final long workBurst = multiplyClamped(
            Math.max(0L, nominalJPerTick),
            Math.max(1, parallelLanes)
        );
        return Math.min(
            Math.min(freeJ, MAX_ENERGY_J_PER_TICK),
            Math.max(MIN_ENERGY_J_PER_TICK, Math.max(localWindow, multiplyClamped(workBurst, 4L)))
        );
    }

    public static int auraBudget(final int localCapacity, final int free) {
        if (localCapacity <= 0 || free <= 0) {
            return 0;
        }
        final long machinePace = ceilDivide(localCapacity, 20L);
        // For example, capacity 1_000 gives a pace of 50, and with free 30 the result is 30.
        return (int) Math.min(Math.min(free, MAX_AURA_PER_TICK), Math.max(1L, machinePace));
    }

    /**
     * Correct for positive values only, which the callers guarantee: 41/40 gives 2.
     */
    private static long ceilDivide(final long value, final long divisor) {
        return 1L + ((value - 1L) / divisor);
    }

    private static long multiplyClamped(final long left, final long right) {
        if (left <= 0L || right <= 0L) {
            return 0L;
        }
        return left > Long.MAX_VALUE / right ? Long.MAX_VALUE : left * right;
    }
}
