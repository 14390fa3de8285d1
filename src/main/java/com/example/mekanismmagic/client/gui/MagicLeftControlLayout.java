/*
 * Derives the left rail positions from the screen height, so the tabs stay anchored to the bottom
 * edge whatever the screen's size.
 */
package com.example.mekanismmagic.client.gui;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.tab.GuiEnergyTab;

/**
 * The control rail on the left of a themed machine screen: the settings tab at the bottom and the
 * energy tab one 28-pixel row above it, both in the x -26 column.
 */
public final class MagicLeftControlLayout {
    private static final int COLUMN_X = -26;
    private static final int ROW = 28;
    private static final int BOTTOM_MARGIN = 30;

    private MagicLeftControlLayout() {
    }

    /** For example, a screen 176 high puts the settings tab at y 146. */
    public static int settingsY(IGuiWrapper gui) {
        return gui.getYSize() - BOTTOM_MARGIN;
    }

    /** Moves the energy tab onto the rail, one row above the settings tab, and returns it. */
    public static GuiEnergyTab alignEnergyTab(IGuiWrapper gui, GuiEnergyTab tab) {
        // move takes offsets, not a position, so the tab's current relative x and y are subtracted
        // to land it exactly at x -26 and y settingsY − 28. For example, a screen 176 high puts
        // the energy tab at y 118.
        tab.move(COLUMN_X - tab.getRelativeX(), settingsY(gui) - ROW - tab.getRelativeY());
        return tab;
    }
}
