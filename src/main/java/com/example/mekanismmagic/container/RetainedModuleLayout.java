/*
 * Pairs a docked grid panel with its slot count and tab row. of picks the panel top and the tab y
 * according to whether the dictionary panel is present. The accessors forward to the panel, adding
 * slotCount, so callers never pass it.
 */
package com.example.mekanismmagic.container;

/**
 * The docked panel of retained slots beside a machine screen and the tab that opens it. Next to
 * the ritual engine's dictionary panel it docks below that panel.
 */
public record RetainedModuleLayout(DockedPanelLayout panel, int slotCount, int tabY) {
    /** The panel top when nothing else is docked on that side. */
    private static final int PANEL_Y = 44;

    public static RetainedModuleLayout of(int imageWidth, int slotCount, boolean dictionaryNeighbour) {
        // Below the dictionary, the panel top is the dictionary's bottom plus PADDING; otherwise
        // it is the fixed 44.
        int frameY = dictionaryNeighbour
                ? DockedPanelLayout.DICTIONARY.y() + DockedPanelLayout.DICTIONARY.height() + DockedPanelLayout.PADDING
                : PANEL_Y;
        // The tab row comes from MachineSidebarLayout, so beside the dictionary the tab moves down
        // one row, from y 62 to y 90.
        return new RetainedModuleLayout(DockedPanelLayout.grid(imageWidth, frameY, slotCount), slotCount,
                MachineSidebarLayout.moduleY(dictionaryNeighbour));
    }

    public int slotX(int index) {
        return panel.slotX(index, slotCount);
    }

    public int slotY(int index) {
        return panel.slotY(index, slotCount);
    }

    public int panelX() {
        return panel.x();
    }

    public int panelY() {
        return panel.y();
    }

    public int width() {
        return panel.width();
    }

    public int height() {
        return panel.height();
    }

    /** Relative to the screen's left and top. */
    public boolean contains(double relX, double relY) {
        return panel.contains(relX, relY);
    }
}
