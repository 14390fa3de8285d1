/*
 * Draws a narrow vertical aura gauge for any AuraSideModeHost inside a Mekanism GUI. The anonymous
 * info handler turns the host's stored aura and capacity into a level from 0 to 1 and a tooltip.
 * GuiBar passes that level into renderBarOverlay, which fills the bar upward from the bottom in
 * the host's aura colour, with a lighter left column and a darker right column.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.integration.naturesaura.AuraSideModeHost;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.bar.GuiBar;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Vertical aura gauge filled from the bottom with the host's aura colour.
 */
public final class GuiAuraBar extends GuiBar<GuiBar.IBarInfoHandler> {

    private final AuraSideModeHost tile;
    /**
     * Kept so the fill is scaled against the height given to the constructor.
     */
    private final int barHeight;

    public GuiAuraBar(IGuiWrapper gui, AuraSideModeHost tile, int x, int y, int height) {
        super(BAR, gui, new IBarInfoHandler() {
            @Override
            public double getLevel() {
                // Creative aura shows a full bar whatever is stored.
                if (tile.isCreativeAuraActive()) return 1.0D;
                int cap = tile.getAuraCapacity();
                // A capacity of zero or less reports empty, which avoids dividing by zero.
                if (cap <= 0) return 0.0D;
                // For example, 300 stored of 1000 gives 0.3; the clamp holds an over-full store at
                // 1.
                return Mth.clamp((double) tile.getStoredAura() / cap, 0.0D, 1.0D);
            }

            @Override
            public Component getTooltip() {
                return Component.translatable(
                        tile.isCreativeAuraActive() ? "gui.mekanism_magic.aura_creative_active"
                                                    : "gui.mekanism_magic.aura_amount",
                        tile.getStoredAura(),
                        tile.getAuraCapacity());
            }
        }, x, y, 4, height, false);
        this.tile = tile;
        this.barHeight = height;
    }

    @Override
    protected void renderBarOverlay(GuiGraphics gg, int mouseX, int mouseY, float partialTicks, double level) {
        double clamped = Mth.clamp(level, 0.0D, 1.0D);
        int amount = calculateScaled(clamped, barHeight);
        // Any aura present draws at least one pixel; a very small level on a 52-pixel bar can
        // otherwise scale to zero and look empty.
        if (clamped > 0.0D && amount == 0) amount = 1;
        if (amount <= 0) return;

        int left = relativeX + 1;
        int right = left + 4;
        // The fill starts one pixel above the element's lower edge and rises by amount.
        int bottom = relativeY + height - 1;
        int top = bottom - amount;
        // Forces full alpha and keeps only the colour's RGB, so a colour with a zero alpha byte
        // still draws.
        int mid = 0xFF000000 | (tile.getAuraColor() & 0x00FFFFFF);
        gg.fill(left, top, right, bottom, mid);
        gg.fill(left, top, left + 1, bottom, mixWhite(mid, 0.28F));
        gg.fill(right - 1, top, right, bottom, shade(mid, 0.72F));
    }

    /**
     * Moves each channel toward 255 by fraction t; for example, a red of 100 at t 0.28 becomes 100
     * + round(155 × 0.28) = 143.
     */
    private static int mixWhite(int c, float t) {
        int r = (c >> 16) & 0xFF;
        int g = (c >> 8) & 0xFF;
        int b = c & 0xFF;
        return 0xFF000000
                | (r + Math.round((255 - r) * t)) << 16
                | (g + Math.round((255 - g) * t)) << 8
                | (b + Math.round((255 - b) * t));
    }

    /**
     * Scales each channel by t toward black; for example, 200 at t 0.72 becomes 144.
     */
    private static int shade(int c, float t) {
        int r = Math.round(((c >> 16) & 0xFF) * t);
        int g = Math.round(((c >> 8) & 0xFF) * t);
        int b = Math.round((c & 0xFF) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
