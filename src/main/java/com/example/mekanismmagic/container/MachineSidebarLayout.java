/*
 * Turns tab rows into y positions, so sidebar tabs stack on a fixed 28-pixel pitch.
 */
package com.example.mekanismmagic.container;

/** The y positions of the tabs on a machine screen's right-hand sidebar. */
public final class MachineSidebarLayout {
    /** Rows are one 26-pixel tab plus a 2-pixel gap apart. */
    private static final int ROW = 28;
    private static final int FIRST_ROW_Y = 6;

    private MachineSidebarLayout() {
    }

    /** The redstone tab sits in the last full row above the bottom edge. */
    public static int redstoneY(int ySize) {
        // For example, a screen 176 high gives 176 − 28 − 4 = 144.
        return ySize - ROW - 4;
    }

    /**
     * The module tab takes the third row; next to the ritual engine's dictionary panel it moves
     * one row down.
     */
    public static int moduleY(boolean dictionaryNeighbour) {
        // Rows count from y 6, so the third row is y 62, or y 90 when moved down.
        return FIRST_ROW_Y + ROW * (dictionaryNeighbour ? 3 : 2);
    }
}
