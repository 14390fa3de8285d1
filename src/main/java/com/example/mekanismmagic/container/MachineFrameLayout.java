/*
 * Computes the outer case box around a machine's content area, with CASE_PADDING on every side,
 * and tests mouse positions against that box. It also pushes side tabs lying outside the content
 * out by the same padding.
 */
package com.example.mekanismmagic.container;

/** Shared outer-case geometry around a machine's content area. */
public final class MachineFrameLayout {
    public static final int CASE_PADDING = 3;
    public static final int WORK_INVENTORY_GAP = 3;
    private MachineFrameLayout() {}
    public static MachinePanelLayout.Box outerBounds(int x, int y, int contentWidth, int contentHeight) {
        // For x = 10, y = 20 and 100 by 50 content, the case spans 7, 17 with size 106 by 56.
        return new MachinePanelLayout.Box(x - CASE_PADDING, y - CASE_PADDING,
                contentWidth + 2 * CASE_PADDING, contentHeight + 2 * CASE_PADDING);
    }
    public static boolean containsFrame(double mouseX, double mouseY, int x, int y,
                                        int contentWidth, int contentHeight) {
        MachinePanelLayout.Box bounds = outerBounds(x, y, contentWidth, contentHeight);
        return mouseX >= bounds.x() && mouseX < bounds.right()
                && mouseY >= bounds.y() && mouseY < bounds.bottom();
    }
    /** Moves tabs lying outside the content area further out by the case padding. */
    public static int sideTabX(int localX, int contentWidth) {
        if (localX < 0) return localX - CASE_PADDING;
        // A tab starting exactly at contentWidth counts as outside and moves right by 3.
        if (localX >= contentWidth) return localX + CASE_PADDING;
        return localX;
    }
}
