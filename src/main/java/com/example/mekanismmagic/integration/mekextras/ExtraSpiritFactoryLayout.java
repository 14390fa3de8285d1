/*
 * Computes pixel positions on the extra spirit factory screens from the tier ordinal and the lane
 * index.
 */
package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.container.MachinePanelLayout;
import com.jerry.mekextras.common.tier.ExtraFactoryTier;

/**
 * Screen geometry of the Mekanism Extras factory tiers, which keep the ultimate factory's tight
 * 19 px lane spacing and grow wider with each tier's process count.
 */
public final class ExtraSpiritFactoryLayout {
    public static final int FIRST_PROCESS_X = 27;
    public static final int PROCESS_SPACING = 19;

    private ExtraSpiritFactoryLayout() {
    }

    /** The lanes plus the energy bar's margin: ABSOLUTE (11 lanes) is 27 + 11 * 19 + 12 = 248 wide. */
    public static int imageWidth(int tierOrdinal) {
        // Indexes values() by ordinal, so an ordinal outside that range throws.
        return FIRST_PROCESS_X + ExtraFactoryTier.values()[tierOrdinal].processes * PROCESS_SPACING + 12;
    }

    public static int inventoryX(int tierOrdinal) {
        // Passes the tier's full width, so the inventory follows the panel as it grows.
        return MachinePanelLayout.inventoryX(imageWidth(tierOrdinal));
    }

    /** The lane's progress arrow sits 4 px right of its input slot. */
    public static int progressX(int process) {
        // E.g. process 2 sits at 4 + 27 + 2 * 19 = 69.
        return 4 + FIRST_PROCESS_X + process * PROCESS_SPACING;
    }
}
