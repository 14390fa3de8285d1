// Stand-in for Mekanism Extras's ExtraGuiSortingTab: only the members this mod calls. The sorting
// tab of the extra-tier factories.
package com.jerry.mekextras.client.gui.element.tab;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.tab.GuiSortingTab;
import mekanism.common.tile.factory.TileEntityFactory;

public class ExtraGuiSortingTab extends GuiSortingTab {
    public ExtraGuiSortingTab(IGuiWrapper gui, TileEntityFactory<?> tile) {
        super(gui, tile);
    }
}
