/*
 * Adds a tab on the right edge of a Mekanism machine GUI, placed at x = gui.getXSize() and at the
 * sidebar module y, 26 by 18 pixels. It shows the conversion catalyst texture in both of its
 * states. Whether it is open is read from the supplied BooleanSupplier, while a click only runs
 * the toggle callback, so that callback must change what the supplier reports or the tab will not
 * change state.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.container.MachineSidebarLayout;

import java.util.function.BooleanSupplier;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.tab.GuiInsetToggleElement;
import mekanism.client.render.MekanismRenderer;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Right-side Mekanism GUI tab for Nature's Aura machines that toggles the catalyst library panel.
 */
public final class GuiNatureCatalystTab<TILE extends TileEntityMekanism> extends GuiInsetToggleElement<TILE> {

    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(
            "naturesaura", "textures/block/conversion_catalyst.png");

    /**
     * Runs on every click, whatever the button and position.
     */
    private final Runnable toggle;

    public GuiNatureCatalystTab(IGuiWrapper gui, TILE tile, BooleanSupplier open, Runnable toggle) {
        super(gui, tile, gui.getXSize(), MachineSidebarLayout.moduleY(false), 26, 18,
                false, ICON, ICON, open);
        this.toggle = toggle;
        setTooltip(Tooltip.create(Component.translatable(
                "gui.mekanism_magic.nature_catalyst_library")));
    }

    @Override
    protected void colorTab(GuiGraphics graphics) {
        // Tints the tab with the theme's accent colour.
        MekanismRenderer.color(graphics, MagicGuiTheme.accentSource());
    }

    @Override
    public void onClick(double mouseX, double mouseY, int button) {
        toggle.run();
    }
}
