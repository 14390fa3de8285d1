/*
 * Computes the horizontal geometry of the imbuement factory screen: the panel width grows by 34
 * for the ULTIMATE tier and always includes the Source strip, and the player inventory is placed
 * from that width.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import com.example.mekanismmagic.container.MachinePanelLayout;
import com.example.mekanismmagic.integration.mekextras.ExtraNatureAltarFactoryLayout;

import mekanism.common.tier.FactoryTier;

/**
 * Screen geometry of the imbuement factory GUI: a Mekanism factory panel plus the Source strip.
 */
public final class ImbuementFactoryLayout {
    public static final int SOURCE_STRIP_WIDTH = 8;

    private ImbuementFactoryLayout() {
    }

    /** ULTIMATE is 176 + 34 + 8 = 218 wide, every other tier 184. */
    public static int imageWidth(FactoryTier tier) {
        return 176 + (tier == FactoryTier.ULTIMATE ? 34 : 0) + SOURCE_STRIP_WIDTH;
    }

    public static int standardInventoryX(FactoryTier tier) {
        // The inventory offset is derived from the full width, so it moves with the Source strip
        // as well.
        return MachinePanelLayout.inventoryX(imageWidth(tier));
    }

    /** The Extras tiers use the Extras altar factory's panel, which has the same strip. */
    public static int extraInventoryX(int tierOrdinal) {
        return ExtraNatureAltarFactoryLayout.inventoryX(tierOrdinal);
    }
}
