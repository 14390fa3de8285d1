/*
 * Turns aura amounts and animal speed settings into whole-joule costs. fieldBatchJoules prices a
 * batch as aura times FE times joules per FE, rounded up. affordableFieldAura binary-searches the
 * largest aura whose batch fits a budget, and averageFieldJoulesPerTick spreads a batch over an
 * interval. Invalid or overflowing inputs become Long.MAX_VALUE, which the search treats as
 * unaffordable.
 */
package com.example.mekanismmagic.integration.naturesaura;

/** Integer joule math shared by Nature's Aura machine controllers. */
public final class NatureMachineEnergyMath {
    private NatureMachineEnergyMath() {}

    public static long fieldBatchJoules(int aura, long fe, double joulesPerFe) {
        if (aura <= 0) {
            return 0L;
        }
        if (fe <= 0L || !Double.isFinite(joulesPerFe) || joulesPerFe <= 0.0D) {
            return Long.MAX_VALUE;
        }
        // Example: 3 aura times 10 FE times 2.5 J/FE gives 75 J; a product of 0.2 rounds up to 1
        // J.
        return ceilPositive((double) aura * (double) fe * joulesPerFe);
    }

    public static int affordableFieldAura(int maxAura, long available, long fe, double joulesPerFe) {
        int low = 0;
        int high = Math.max(0, maxAura);
        while (low < high) {
            // Uses the upper midpoint, computed in long, so setting low to mid always makes
            // progress; with low 0 and high 1, mid is 1.
            int mid = low + (int) (((long) high - low + 1L) / 2L);
            long required = fieldBatchJoules(mid, fe, joulesPerFe);
            if (required >= Long.MAX_VALUE || required > available) {
                high = mid - 1;
            } else {
                low = mid;
            }
        }
        return low;
    }

    public static long averageFieldJoulesPerTick(int aura, int interval, long fe, double joulesPerFe) {
        if (interval <= 0) {
            return Long.MAX_VALUE;
        }
        long batch = fieldBatchJoules(aura, fe, joulesPerFe);
        // Ceiling division: 75 J over 10 ticks is 7 with remainder 5, so 8 J per tick.
        return batch / interval + (batch % interval == 0L ? 0 : 1);
    }

    /** Whether the speed exceeds the ratio of normal to minimum ticks (at least 1). */
    public static boolean isAnimalSpeedCapped(int normalTicks, int minimumTicks, double speed) {
        // Example: 40 normal and 10 minimum ticks cap speeds above 4.
        return speed > Math.max(1.0D, normalTicks / (double) minimumTicks);
    }

    public static long cappedAnimalJoulesPerTick(long baseJoulesPerTick, int normalTicks,
                                                 int minimumTicks, double energyMultiplier) {
        if (baseJoulesPerTick <= 0L) {
            return 0L;
        }
        if (normalTicks <= 0 || minimumTicks <= 0 || !Double.isFinite(energyMultiplier)
                || energyMultiplier <= 0.0D) {
            return Long.MAX_VALUE;
        }
        double energy = baseJoulesPerTick;
        if (normalTicks > minimumTicks) {
            // Scale by the squared ratio of normal to minimum ticks.
            energy = (double) baseJoulesPerTick * normalTicks * normalTicks / ((double) minimumTicks * minimumTicks);
        }
        // Multipliers below 1 count as 1, so they never raise the cost; 160 J with multiplier 4
        // gives 40 J.
        return ceilPositive(energy / Math.max(1.0D, energyMultiplier));
    }

    private static long ceilPositive(double value) {
        if (!Double.isFinite(value) || value >= (double) Long.MAX_VALUE || value <= 0.0D) {
            return Long.MAX_VALUE;
        }
        return Math.max(1L, (long) Math.ceil(value));
    }
}
