/*
 * Holds static pixel positions for the extra nature altar factory screen. The inventory rows come
 * from the base nature altar factory layout, while the width and progress positions come from the
 * extra spirit factory layout.
 */
package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.container.MachinePanelLayout;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryLayout;

public final class ExtraNatureAltarFactoryLayout {
    public static final int IMAGE_HEIGHT = 183;
    public static final int INVENTORY_Y = NatureAltarFactoryLayout.INVENTORY_Y;
    public static final int INVENTORY_LABEL_Y = NatureAltarFactoryLayout.INVENTORY_LABEL_Y;
    public static final int WARNING_Y = 79;

    private ExtraNatureAltarFactoryLayout() {
    }

    public static int imageWidth(int tierOrdinal) {
        // Each tier is 8 pixels wider than the spirit factory of the same tier; a spirit width of
        // 200 gives 208.
        return ExtraSpiritFactoryLayout.imageWidth(tierOrdinal) + 8;
    }

    public static int inventoryX(int tierOrdinal) {
        // The inventory x is derived from this widened width, so it follows each tier's panel
        // size.
        return MachinePanelLayout.inventoryX(imageWidth(tierOrdinal));
    }

    public static int progressX(int process) {
        return ExtraSpiritFactoryLayout.progressX(process);
    }
}
