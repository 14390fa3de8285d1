/*
 * Places ingredient units into slots of limited capacity, as a bipartite matching with slot
 * capacities. assign takes the rows in order and calls augment once per row. augment either takes
 * a free compatible slot, or lifts a row out of a full slot and places that row again by
 * recursion, undoing the move if that fails. rowSlot and used are shared by every call and kept in
 * step: used[s] equals the number of rows whose rowSlot is s.
 */
package com.example.mekanismmagic.integration.common.recipe;

import java.util.Arrays;
import java.util.Optional;

/**
 * Assigns each row (one ingredient unit) to a compatible slot without using any slot more often
 * than its capacity, by augmenting paths.
 */
public final class BoundedSlotMatcher {
    private BoundedSlotMatcher() {
    }

    /** ingredientSlots gives the slot of each row, slotUse the units taken from each slot. */
    public record Assignment(int[] ingredientSlots, int[] slotUse) {
    }

    /** The units taken from each slot, or empty when not every row can be placed. */
    public static Optional<int[]> match(boolean[][] compatible, int[] capacities) {
        return assign(compatible, capacities).map(Assignment::slotUse);
    }

    public static Optional<Assignment> assign(boolean[][] compatible, int[] capacities) {
        int rows = compatible.length;
        int slots = capacities.length;
        int[] rowSlot = new int[rows];
        Arrays.fill(rowSlot, -1);
        int[] used = new int[slots];
        for (int row = 0; row < rows; row++) {
            // Each row gets a fresh visited array, so it may search every slot again. One row that
            // cannot be placed ends the whole match and drops the earlier placements; with zero
            // rows the result is present and the arrays are empty.
            if (!augment(row, compatible, capacities, rowSlot, used, new boolean[slots])) {
                return Optional.empty();
            }
        }
        return Optional.of(new Assignment(rowSlot, used));
    }

    private static boolean augment(int row, boolean[][] compatible, int[] capacities, int[] rowSlot, int[] used,
            boolean[] visited) {
        for (int slot = 0; slot < capacities.length; slot++) {
            // Slots past the end of a short compatibility row count as incompatible, and a slot of
            // capacity 0 is never taken. Marking visited before any recursion limits the depth to
            // the number of slots.
            if (slot >= compatible[row].length || !compatible[row][slot] || visited[slot]) {
                continue;
            }
            visited[slot] = true;
            if (used[slot] < capacities[slot]) {
                rowSlot[row] = slot;
                used[slot]++;
                return true;
            }
            // The slot is full: try to move one of its rows elsewhere.
            for (int other = 0; other < rowSlot.length; other++) {
                if (rowSlot[other] == slot && other != row) {
                    // E.g. capacities [1,1], row 0 fits slots 0 and 1, row 1 fits only slot 0: row
                    // 0 takes slot 0; row 1 finds it full and lifts row 0, which moves to slot 1;
                    // row 1 then takes slot 0, giving rowSlot [1,0] and used [1,1].
                    rowSlot[other] = -1;
                    used[slot]--;
                    if (augment(other, compatible, capacities, rowSlot, used, visited)) {
                        rowSlot[row] = slot;
                        used[slot]++;
                        return true;
                    }
                    rowSlot[other] = slot;
                    used[slot]++;
                }
            }
        }
        return false;
    }
}
