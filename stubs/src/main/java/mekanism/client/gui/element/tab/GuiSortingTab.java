// Stand-in for Mekanism's GuiSortingTab: only the members this mod calls. The right-hand factory tab
// that switches auto-sorting.
package mekanism.client.gui.element.tab;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiInsetElement;
import mekanism.common.tile.factory.TileEntityFactory;

import net.minecraft.resources.ResourceLocation;

public class GuiSortingTab extends GuiInsetElement<TileEntityFactory<?>> {
    public GuiSortingTab(IGuiWrapper gui, TileEntityFactory<?> tile) {
        super(ResourceLocation.fromNamespaceAndPath("mekanism", "gui/sorting.png"), gui, tile, -26, 62, 26, 18, true);
    }

    /** The one host runs client and server alike, so the click switches the factory itself. */
    @Override
    public void onClick(double mouseX, double mouseY, int button) {
        dataSource.toggleSorting();
    }
}
