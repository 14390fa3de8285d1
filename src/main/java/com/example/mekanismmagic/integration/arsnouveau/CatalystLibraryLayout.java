/*
 * Computes pixel positions for the catalyst library's slots. The panel's left edge follows the
 * machine screen's width, and a slot index is split into a column and a row of a four-wide grid.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import com.example.mekanismmagic.container.DockedPanelLayout;

/**
 * Geometry of a catalyst library panel docked right of the machine GUI: a 98 px wide frame whose
 * 4 x 4 slot grid, 18 px apart, is centred in it and starts at y 97.
 */
public final class CatalystLibraryLayout {
    public static final int COLUMNS = 4;
    public static final int PANEL_WIDTH = 98;
    public static final int GRID_TOP = 97;

    private CatalystLibraryLayout() {
    }

    /** Same x as the docked two-slot retained panel, so the page buttons never move sideways. */
    public static int panelLeft(int imageWidth) {
        return imageWidth + DockedPanelLayout.GAP;
    }

    /** Slot x of the first grid column: the grid is centred in the panel, one pixel in from the cell. */
    public static int slotLeft(int imageWidth) {
        // With an 18 px slot, (98 - 72) / 2 + 1 = 14 px in from the panel's edge.
        return panelLeft(imageWidth) + (PANEL_WIDTH - COLUMNS * DockedPanelLayout.SLOT) / 2 + 1;
    }

    public static int slotX(int imageWidth, int index) {
        // Index 5 gives column 1, one slot right of slotLeft; slotY puts it in row 1.
        return slotLeft(imageWidth) + index % COLUMNS * DockedPanelLayout.SLOT;
    }

    public static int slotY(int index) {
        return GRID_TOP + index / COLUMNS * DockedPanelLayout.SLOT;
    }
}
