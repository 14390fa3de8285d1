/*
 * A Mekanism inset tab that opens an AuraSideConfigurationWindow when clicked. The tab uses
 * Mekanism's own configuration icon and tooltip and sits at the screen's right edge. Each click
 * builds a new window and centres it horizontally on the screen. It hands the window the tab
 * supplier as its listener tab, then adds the window to the screen.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.integration.naturesaura.AuraSideModeHost;

import java.util.function.Supplier;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiInsetElement;
import mekanism.common.inventory.container.SelectedWindowData;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.interfaces.ISideConfiguration;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Takes the place of Mekanism's side-configuration tab on aura machines: same place, same icon, but it
 * opens the side-configuration window that has an aura page. The window opens on its default page;
 * its aura tab shows the aura page. The tab is off while its window is open.
 */
public final class AuraSideConfigurationTab<TILE extends TileEntityMekanism & ISideConfiguration & AuraSideModeHost>
        extends GuiInsetElement<TILE> {

    /**
     * The texture lives in the "mekanism" namespace, so this tab draws the same icon as Mekanism's
     * own configuration tab.
     */
    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath("mekanism",
            "gui/configuration.png");

    /**
     * Every window this tab opens receives this supplier as its listener tab.
     */
    private final Supplier<AuraSideConfigurationTab<TILE>> tabSupplier;

    public AuraSideConfigurationTab(IGuiWrapper gui, TILE tile, Supplier<AuraSideConfigurationTab<TILE>> tabSupplier) {
        // Passing the screen's width as x puts the tab at the screen's right edge, 6 pixels below
        // its top.
        super(ICON, gui, tile, gui.getXSize(), 6, 26, 18, false);
        this.tabSupplier = tabSupplier;
        setTooltip(Tooltip.create(Component.translatable("gui.mekanism.config")));
    }

    /**
     * For example, with a screen 176 wide and a window 156 wide, the window's left edge is at (176
     * - 156) / 2 = 10.
     */
    @Override
    public void onClick(double mouseX, double mouseY, int button) {
        // Centred over the screen, 15 below its top.
        AuraSideConfigurationWindow<TILE> window = new AuraSideConfigurationWindow<>(gui(),
                (gui().getXSize() - AuraSideConfigurationWindow.WINDOW_WIDTH) / 2, 15, dataSource,
                new SelectedWindowData(SelectedWindowData.WindowType.SIDE_CONFIG));
        // The listener tab is set before the window is added to the screen, so the window has it
        // from the moment it is open.
        window.setListenerTab(tabSupplier);
        gui().addWindow(window);
    }
}
