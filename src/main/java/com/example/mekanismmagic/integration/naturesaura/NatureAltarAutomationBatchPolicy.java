/*
 * Splits a requested amount across lanes in order, filling each lane up to its capacity.
 */
package com.example.mekanismmagic.integration.naturesaura;

import org.jetbrains.annotations.Nullable;

public final class NatureAltarAutomationBatchPolicy {
    private NatureAltarAutomationBatchPolicy() {}

    public static int @Nullable [] plan(int requested, int @Nullable [] capacities) {
        if (requested <= 0 || capacities == null || capacities.length == 0) return null;
        int[] allocation = new int[capacities.length];
        long remaining = requested;
        for (int lane = 0; lane < capacities.length && remaining > 0; lane++) {
            int accepted = (int)Math.min(remaining, Math.max(0, capacities[lane]));
            allocation[lane] = accepted;
            remaining -= accepted;
        }
        // Returns null unless everything fits. A request of 7 over [5, 3] gives [5, 2]; over [5,
        // 1] it gives null.
        return remaining == 0 ? allocation : null;
    }
}
