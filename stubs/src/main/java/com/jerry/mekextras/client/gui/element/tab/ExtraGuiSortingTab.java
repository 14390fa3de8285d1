// Stand-in for Mekanism Extras's ExtraGuiSortingTab: only the members this mod calls. The sorting
// tab of the extra-tier factories.
package com.jerry.mekextras.client.gui.element.tab;

import com.jerry.mekextras.common.tile.factory.TileEntityExtraItemToItemFactory;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.tab.GuiSortingTab;

public class ExtraGuiSortingTab extends GuiSortingTab {
    public ExtraGuiSortingTab(IGuiWrapper gui, TileEntityExtraItemToItemFactory<?> tile) {
        super(gui, tile);
    }
}
