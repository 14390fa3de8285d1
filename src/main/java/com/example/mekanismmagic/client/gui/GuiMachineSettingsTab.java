/*
 * Inset tab button that opens the mod's settings window for a Mekanism tile. It draws Mekanism's
 * configuration icon at the box position with fixed sizes 26 and 18. It keeps the tab colour reset
 * rather than tinted. On a click it opens GuiMachineSettingsWindow, but only when the hosting GUI
 * is a GuiMekanism screen.
 */
package com.example.mekanismmagic.client.gui;

import com.example.mekanismmagic.container.MachinePanelLayout;

import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiInsetElement;
import mekanism.client.render.MekanismRenderer;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class GuiMachineSettingsTab
        extends GuiInsetElement<TileEntityMekanism> {

    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(
            "mekanism", "gui/configuration.png");

    private final TileEntityMekanism tile;

    public GuiMachineSettingsTab(
            IGuiWrapper gui,
            TileEntityMekanism tile,
            MachinePanelLayout.Box bounds) {
        super(
                ICON,
                gui,
                tile,
                bounds.x(),
                bounds.y(),
                26,
                18,
                true);

        this.tile = tile;
        this.setTooltip(Tooltip.create(
                Component.translatable("gui.mekanism_magic.settings.title")));
        visible = true;
        active = true;
    }

    @Override
    protected void colorTab(GuiGraphics graphics) {
        // Resetting the colour draws the tab untinted whatever state it is in.
        MekanismRenderer.resetColor(graphics);
    }

    @Override
    public void onClick(
            double xAxis,
            double yAxis,
            int button) {
        // Ignores clicks while the tab is hidden or inactive, or when it has no tile.
        if (!visible || !active || tile == null) {
            return;
        }

        // Any other wrapper gets no window, because open needs a GuiMekanism screen.
        if (gui() instanceof GuiMekanism<?> screen) {
            GuiMachineSettingsWindow.open(screen, tile);
        }
    }
}
