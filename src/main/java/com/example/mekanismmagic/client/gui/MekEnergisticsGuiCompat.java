/*
 * Lets the mod's screens ask whether another mod's pattern window is among the open windows, with
 * no compile-time dependency on that mod.
 */
package com.example.mekanismmagic.client.gui;

import com.example.mekanismmagic.integration.ModCompatibility;

/**
 * Screen hooks for MekEnergistics, matched by class name so nothing of that mod is loaded when it is
 * absent.
 */
public final class MekEnergisticsGuiCompat {
    private static final String PATTERN_WINDOW = "com.beipuo.mekenergistics.client.overlay.MePatternWindowOverlay";

    private MekEnergisticsGuiCompat() {
    }

    /**
     * True when one of the windows is MekEnergistics' pattern window (the overlay class itself or one
     * nested in it). Always false without MekEnergistics.
     */
    public static boolean isPatternWindowOpen(Iterable<?> windows) {
        // The loaded check comes first, so without the mod the windows are never walked.
        if (!ModCompatibility.loaded("mekenergistics")) {
            return false;
        }
        for (Object window : windows) {
            String name = window.getClass().getName();
            // The "$" prefix matches nested and anonymous classes of the overlay, such as
            // MePatternWindowOverlay$1. An unrelated class whose name merely starts with the same
            // text does not match.
            if (name.equals(PATTERN_WINDOW) || name.startsWith(PATTERN_WINDOW + "$")) {
                return true;
            }
        }
        return false;
    }
}
