/*
 * Works out a lane's locked recipe and progress when the selected recipe may have changed. The
 * recipe type is generic and compared with Objects.equals.
 */
package com.example.mekanismmagic.integration.naturesaura;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class NatureAltarFactoryLanePolicy {

    public record LaneState<T>(@Nullable T lockedRecipe, int progress) {
        public LaneState {
            // Negative progress is clamped to zero on construction, so no LaneState holds negative
            // progress.
            progress = Math.max(0, progress);
        }
    }

    private NatureAltarFactoryLanePolicy() {
    }

    /**
     * Locks the lane to the selected recipe; progress carries over only when
     * the selection matches the previous lock.
     */
    public static <T> LaneState<T> reconcile(
            @Nullable T lockedRecipe,
            @Nullable T selectedRecipe,
            int progress) {
        // No selection clears both the lock and the progress.
        if (selectedRecipe == null) {
            return new LaneState<>(null, 0);
        }
        boolean sameRecipe = Objects.equals(lockedRecipe, selectedRecipe);
        // Example: lock A with progress 40 and selection A gives (A, 40); selection B gives (B,
        // 0).
        return new LaneState<>(selectedRecipe, sameRecipe ? Math.max(0, progress) : 0);
    }

    /**
     * Gives the same state as reconciling with no selection.
     */
    public static <T> LaneState<T> completed() {
        return new LaneState<>(null, 0);
    }
}
