// Stand-in for Mekanism's GuiRedstoneControlTab: only the members this mod calls. The right-hand tab
// of a tile screen that shows the redstone mode.
package mekanism.client.gui.element.tab;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiInsetElement;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.resources.ResourceLocation;

public class GuiRedstoneControlTab extends GuiInsetElement<TileEntityMekanism> {
    public GuiRedstoneControlTab(IGuiWrapper gui, TileEntityMekanism tile) {
        super(ResourceLocation.fromNamespaceAndPath("mekanism", "gui/redstone_control.png"), gui, tile,
                gui.getXSize(), 138, 26, 18, false);
    }
}
