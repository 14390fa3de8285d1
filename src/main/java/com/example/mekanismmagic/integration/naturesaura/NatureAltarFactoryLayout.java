/*
 * Fixed pixel positions for the altar factory screen. The width grows for the ULTIMATE tier and
 * always includes the aura strip.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.container.MachinePanelLayout;

import mekanism.common.tier.FactoryTier;

/**
 * Screen geometry of the altar factory GUI.
 */
public final class NatureAltarFactoryLayout {

    public static final int AURA_STRIP_WIDTH = 8;
    public static final int IMAGE_HEIGHT = 183;
    /**
     * The inventory position comes from the image height through the shared panel layout, and its
     * label sits 13 pixels above it.
     */
    public static final int INVENTORY_Y = MachinePanelLayout.inventoryY(IMAGE_HEIGHT);
    public static final int INVENTORY_LABEL_Y = INVENTORY_Y - 13;

    public static final int CATALYST_SLOT_X = 7;
    public static final int SECOND_CATALYST_SLOT_X = 7;
    public static final int SECOND_CATALYST_SLOT_Y = 35;
    public static final int CATALYST_SLOT_Y = 57;
    public static final int BAR_Y = 16;
    public static final int BAR_HEIGHT = 52;
    public static final int WARNING_Y = 79;

    private NatureAltarFactoryLayout() {
    }

    public static int imageWidth(FactoryTier tier) {
        // Example: ULTIMATE gives 176 + 34 + 8 = 218, and every other tier gives 184.
        return 176
                + (tier == FactoryTier.ULTIMATE ? 34 : 0)
                + AURA_STRIP_WIDTH;
    }

    public static int inventoryX(FactoryTier tier) {
        return MachinePanelLayout.inventoryX(imageWidth(tier));
    }

    public static int firstProcessX(FactoryTier tier) {
        // The switch expression has no default, so it must name every FactoryTier constant for
        // this to compile.
        return switch (tier) {
            case BASIC -> 55;
            case ADVANCED -> 35;
            case ELITE -> 29;
            case ULTIMATE -> 27;
        };
    }

    public static int processSpacing(FactoryTier tier) {
        // Higher tiers use tighter spacing: 38, 26, then 19 for both ELITE and ULTIMATE.
        return switch (tier) {
            case BASIC -> 38;
            case ADVANCED -> 26;
            case ELITE, ULTIMATE -> 19;
        };
    }
}
