// Stand-in for MekEnergistics's MeInterfaceWindowOverlay: only the members this mod calls.
package com.beipuo.mekenergistics.client.overlay;

import mekanism.client.gui.GuiMekanism;

/** The ME interface window MekEnergistics opens over a Mekanism screen from a tab on its right edge. */
public class MeInterfaceWindowOverlay {
    public static final int TAB_Y = 4;

    /** Where the tab button sits, relative to the screen's origin. */
    public static ButtonBounds buttonBounds(GuiMekanism<?> gui) {
        return new ButtonBounds(gui.getXSize(), TAB_Y);
    }

    public record ButtonBounds(int x, int y) {
    }
}
