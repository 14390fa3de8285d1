/*
 * Computes the catalyst panel frame for a given screen width and page state. With no overflow
 * slots, the frame comes from a compact two-slot retained module layout with no footer. Otherwise
 * the panel is 98 wide, starts at y 44, and grows with the slot rows on the current page plus an
 * optional navigation row.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.container.RetainedModuleLayout;
import com.example.mekanismmagic.integration.arsnouveau.CatalystLibraryLayout;

/** Frame layout of the catalyst panel, either compact or expanded with overflow slots. */
public record NatureCatalystPanelLayout(
        int x, int y, int width, int height, int headerHeight, int baseX, int baseY, int footerY,
        boolean overflow, boolean navigation) {

    private static final int EXPANDED_TOP = 44;

    public static NatureCatalystPanelLayout of(
            int imageWidth,
            int visibleOverflowSlots,
            int page,
            int pageCount) {
        if (visibleOverflowSlots <= 0) {
            RetainedModuleLayout compact = RetainedModuleLayout.of(imageWidth, 2, false);
            return new NatureCatalystPanelLayout(
                    compact.panelX(),
                    compact.panelY(),
                    compact.width(),
                    compact.height(),
                    16,
                    compact.slotX(0),
                    compact.slotY(0),
                    -1,
                    false,
                    false);
        }
        int panelX = CatalystLibraryLayout.panelLeft(imageWidth);
        // A page holds at most 16 slots, a negative page counts as 0, and at least 1 slot is
        // assumed. With 20 visible slots, page 1 has 4 slots and so 1 row.
        int pageSlots = Math.max(1, Math.min(
                16,
                visibleOverflowSlots - Math.max(0, page) * 16));
        int rows = Math.ceilDiv(pageSlots, 4);
        boolean navigation = pageCount > 1;
        // With 1 row, footerY is 118. Adding navigation makes bottom 140, for a height of 96.
        int footerY = 96 + rows * 18 + 4;
        int bottom = footerY + (navigation ? 18 : 0) + 4;
        return new NatureCatalystPanelLayout(
                panelX,
                EXPANDED_TOP,
                98,
                bottom - EXPANDED_TOP,
                16,
                panelX + 31 + 1,
                65,
                footerY,
                true,
                navigation);
    }

    public int baseSlotX(int index) {
        // Only the two base slots exist, spaced 18 pixels apart.
        if (index < 0 || index >= 2) {
            throw new IndexOutOfBoundsException(index);
        }
        return baseX + index * 18;
    }
}
