/*
 * Geometry for a side panel docked GAP pixels to the right of a main screen, holding a grid of 1
 * to 16 slots in up to four columns. grid sizes the panel from a slot count, and slotX and slotY
 * place each slot, centring a partial last row. isGridSlot tests a position against every slot,
 * and the Rect accessors split the frame into border, header and body.
 */
package com.example.mekanismmagic.container;

/** Shared geometry for rectangular slot grids docked to container-screen edges. */
public record DockedPanelLayout(int x, int y, int width, int height, int headerHeight) {
    public static final int BORDER = 2;
    public static final int PADDING = 4;
    public static final int HEADER = 16;
    public static final int SLOT = 18;
    public static final int GAP = 31;
    public static final int RITUAL_SCREEN_WIDTH = 210;
    /**
     * 16 slots give 4 columns and 4 rows: width max(2 + 4 + 72 + 2, 62) = 80, height 16 + 8 + 72 =
     * 96, x = 194 + 31 = 225.
     */
    public static final DockedPanelLayout CHALK = grid(194, 88, 16);
    /**
     * One slot gives a raw width of 26, so the 62-pixel minimum applies; height is 16 + 8 + 18 =
     * 42.
     */
    public static final DockedPanelLayout DICTIONARY = grid(RITUAL_SCREEN_WIDTH, 88, 1);

    public record Rect(int x, int y, int width, int height) {
        public int right() { return this.x + this.width; }
        public int bottom() { return this.y + this.height; }
    }

    public DockedPanelLayout {
        // The record rejects frames with no room beyond the padding, a body no taller than the
        // border, or a header thinner than the border.
        if (width <= PADDING || height <= headerHeight + BORDER || headerHeight < BORDER) {
            throw new IllegalArgumentException("Sidebar frame is too small");
        }
    }

    public static DockedPanelLayout grid(int mainImageWidth, int frameY, int slotCount) {
        checkCount(slotCount);
        int columns = Math.min(4, slotCount);
        int rows = Math.ceilDiv(slotCount, columns);
        // The width is never below 62, so small grids keep a fixed minimum panel width.
        int width = Math.max(BORDER + PADDING + columns * SLOT + BORDER, 62);
        int height = HEADER + PADDING + PADDING + rows * SLOT;
        return new DockedPanelLayout(mainImageWidth + GAP, frameY, width, height, HEADER);
    }

    public int slotX(int index, int slotCount) {
        checkIndex(index, slotCount);
        int columns = Math.min(4, slotCount);
        int row = index / columns;
        // A short last row is centred on its own. For 6 slots in an 80-wide panel, index 5 is in
        // row 1 with 2 slots: origin x + (80 - 36) / 2 = x + 22, so slotX = x + 22 + 1 + 18 = x +
        // 41.
        int rowSlots = Math.min(columns, slotCount - row * columns);
        int origin = x + (width - rowSlots * SLOT) / 2;
        return origin + 1 + index % columns * SLOT;
    }

    public int slotY(int index, int slotCount) {
        checkIndex(index, slotCount);
        int row = index / Math.min(4, slotCount);
        // Rows start below the header plus padding, with a 1-pixel inset matching slotX.
        return y + headerHeight + PADDING + 1 + row * SLOT;
    }

    public boolean isGridSlot(int slotX, int slotY, int slotCount) {
        // With slotCount 0 the loop is skipped and the result is false. A count above 16 throws
        // from checkIndex.
        for (int index = 0; index < slotCount; index++) {
            if (slotX == slotX(index, slotCount) && slotY == slotY(index, slotCount)) return true;
        }
        return false;
    }

    public boolean contains(double mouseX, double mouseY) {
        // Bounds are half-open, so the pixel at x + width is outside.
        return mouseX >= this.x && mouseX < this.x + this.width
                && mouseY >= this.y && mouseY < this.y + this.height;
    }

    public Rect frame() { return new Rect(this.x, this.y, this.width, this.height); }
    public Rect interior() { return new Rect(this.x + BORDER, this.y + BORDER, this.width - BORDER * 2, this.height - BORDER * 2); }
    /**
     * The header height excludes the top border, and the body begins exactly at y + headerHeight
     * without re-adding it.
     */
    public Rect header() { return new Rect(this.x + BORDER, this.y + BORDER, this.width - BORDER * 2, this.headerHeight - BORDER); }
    public Rect body() { return new Rect(this.x + BORDER, this.y + this.headerHeight, this.width - BORDER * 2, this.height - this.headerHeight - BORDER); }

    private static void checkCount(int slotCount) {
        if (slotCount < 1 || slotCount > 16) throw new IllegalArgumentException("Sidebar grid supports 1..16 slots");
    }

    private static void checkIndex(int index, int slotCount) {
        checkCount(slotCount);
        if (index < 0 || index >= slotCount) throw new IndexOutOfBoundsException(index);
    }
}
