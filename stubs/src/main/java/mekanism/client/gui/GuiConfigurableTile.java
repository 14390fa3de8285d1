// Stand-in for Mekanism's GuiConfigurableTile: only the members this mod calls. A machine screen with
// the redstone, side-configuration and warning tabs.
package mekanism.client.gui;

import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.bar.GuiBar;
import mekanism.client.gui.element.progress.GuiProgress;
import mekanism.client.gui.element.tab.GuiRedstoneControlTab;
import mekanism.client.gui.element.tab.GuiWarningTab;
import mekanism.client.gui.element.tab.window.GuiSideConfigurationTab;
import mekanism.common.inventory.container.tile.MekanismTileContainer;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.interfaces.ISideConfiguration;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public abstract class GuiConfigurableTile<TILE extends TileEntityMekanism & ISideConfiguration,
        CONTAINER extends MekanismTileContainer<TILE>> extends GuiMekanism<CONTAINER> {
    protected final TILE tile;
    private GuiSideConfigurationTab<TILE> sideConfigTab;

    protected GuiConfigurableTile(CONTAINER container, Inventory inventory, Component title) {
        super(container, inventory, title);
        this.tile = container.getTileEntity();
    }

    public TILE getTileEntity() {
        return tile;
    }

    @Override
    protected void addGuiElements() {
        super.addGuiElements();
        addRenderableWidget(new GuiRedstoneControlTab(this, tile));
        sideConfigTab = addRenderableWidget(new GuiSideConfigurationTab<>(this, tile, () -> sideConfigTab));
        addRenderableWidget(new GuiWarningTab(this, this::hasWarning, 2));
    }

    private boolean hasWarning() {
        for (GuiElement element : elements()) {
            if (element instanceof GuiBar<?> bar && bar.hasWarning()
                    || element instanceof GuiProgress progress && progress.hasWarning()) {
                return true;
            }
        }
        return false;
    }
}
