// Stand-in for Mekanism's GuiSideConfigurationTab: only the members this mod calls. The right-hand
// tab that opens the side configuration window; it stays off while its window is open.
package mekanism.client.gui.element.tab.window;

import java.util.function.Supplier;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiInsetElement;
import mekanism.client.gui.element.window.GuiSideConfiguration;
import mekanism.common.inventory.container.SelectedWindowData;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.interfaces.ISideConfiguration;

import net.minecraft.resources.ResourceLocation;

public class GuiSideConfigurationTab<TILE extends TileEntityMekanism & ISideConfiguration>
        extends GuiInsetElement<TILE> {
    private final Supplier<GuiSideConfigurationTab<TILE>> tabSupplier;

    public GuiSideConfigurationTab(IGuiWrapper gui, TILE tile, Supplier<GuiSideConfigurationTab<TILE>> tabSupplier) {
        super(ResourceLocation.fromNamespaceAndPath("mekanism", "gui/configuration.png"), gui, tile,
                gui.getXSize(), 6, 26, 18, false);
        this.tabSupplier = tabSupplier;
    }

    @Override
    public void onClick(double mouseX, double mouseY, int button) {
        GuiSideConfiguration<TILE> window = new GuiSideConfiguration<>(gui(), (gui().getXSize() - 156) / 2, 15,
                dataSource, new SelectedWindowData(SelectedWindowData.WindowType.SIDE_CONFIG));
        window.setListenerTab(tabSupplier);
        gui().addWindow(window);
    }
}
