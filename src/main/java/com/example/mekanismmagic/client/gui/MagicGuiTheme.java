/*
 * Supplies the ARGB colours and fill-based drawing that themed machine screens use for frames,
 * docked side panels and header text. Each colour getter reads MagicClientConfig on every call, so
 * a theme toggle shows on the next frame without rebuilding a screen. Rectangle geometry comes
 * from MachineFrameLayout and DockedPanelLayout. Shapes are painted as flat fills in back-to-front
 * order, each later fill covering the earlier ones.
 */
package com.example.mekanismmagic.client.gui;

import com.example.mekanismmagic.config.MagicClientConfig;
import com.example.mekanismmagic.container.DockedPanelLayout;
import com.example.mekanismmagic.container.MachineFrameLayout;
import com.example.mekanismmagic.container.MachinePanelLayout;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Colours and drawing of the machine theme. Every colour follows the light or dark theme chosen in
 * the client config; the accents are the same in both.
 */
public final class MagicGuiTheme {
    private MagicGuiTheme() {
    }

    /** Whether the machine is working, shown by the header lamp. */
    public enum MachineStatus {
        RUNNING,
        IDLE
    }

    /**
     * Colours are 0xAARRGGBB with full alpha, the form GuiGraphics.fill and drawString take.
     */
    public static int textPrimary() {
        return MagicClientConfig.isLight() ? 0xFF2E3135 : 0xFFE6E8EB;
    }

    public static int textMuted() {
        return MagicClientConfig.isLight() ? 0xFF5F656D : 0xFFA3A9B1;
    }

    public static int readoutTrack() {
        return MagicClientConfig.isLight() ? 0xFF9EA4AB : 0xFF474C54;
    }

    public static int accentSource() {
        return 0xFF4CC29A;
    }

    public static int accentRitual() {
        return 0xFFB07CF0;
    }

    /**
     * Case, panel and header colours are private and used only by the draw routines below: the
     * case for outer borders, the panel for bodies, and the header for a docked panel's title
     * strip.
     */
    private static int caseColour() {
        return MagicClientConfig.isLight() ? 0xFFB4BAC1 : 0xFF1C1F24;
    }

    private static int panelColour() {
        return MagicClientConfig.isLight() ? 0xFFD3D8DD : 0xFF2C3037;
    }

    private static int headerColour() {
        return MagicClientConfig.isLight() ? 0xFFC2C8CF : 0xFF353A42;
    }

    /**
     * Draws the case, padded by MachineFrameLayout.CASE_PADDING around the content, then the work
     * panel above the inventory label and the inventory panel below it, with a gap of
     * MachineFrameLayout.WORK_INVENTORY_GAP between them.
     */
    public static void renderMachineFrame(GuiGraphics graphics, int left, int top, int width, int height,
                                          int inventoryLabelY) {
        // The case fills the whole padded bounds first, so after the two panels are drawn it shows
        // only as the border and the gap between them.
        MachinePanelLayout.Box outer = MachineFrameLayout.outerBounds(left, top, width, height);
        graphics.fill(outer.x(), outer.y(), outer.right(), outer.bottom(), caseColour());
        // The split sits WORK_INVENTORY_GAP above the inventory label. For example, top 40 and
        // inventoryLabelY 84 with gap g end the work panel at 124 − g and start the inventory
        // panel at 124.
        int split = top + inventoryLabelY - MachineFrameLayout.WORK_INVENTORY_GAP;
        graphics.fill(left, top, left + width, split, panelColour());
        graphics.fill(left, split + MachineFrameLayout.WORK_INVENTORY_GAP, left + width, top + height, panelColour());
    }

    public static void renderDockedPanel(GuiGraphics graphics, int x, int y, int width, int height) {
        // This overload uses the default header height.
        renderDockedPanel(graphics, x, y, width, height, DockedPanelLayout.HEADER);
    }

    /** Draws a docked panel: its border, its body and its header strip. */
    public static void renderDockedPanel(GuiGraphics graphics, int x, int y, int width, int height, int headerH) {
        DockedPanelLayout layout = new DockedPanelLayout(x, y, width, height, headerH);
        DockedPanelLayout.Rect frame = layout.frame();
        DockedPanelLayout.Rect interior = layout.interior();
        DockedPanelLayout.Rect header = layout.header();
        // Drawn in order of frame, interior, then header, so the header strip covers the top of
        // the interior.
        graphics.fill(frame.x(), frame.y(), frame.right(), frame.bottom(), caseColour());
        graphics.fill(interior.x(), interior.y(), interior.right(), interior.bottom(), panelColour());
        graphics.fill(header.x(), header.y(), header.right(), header.bottom(), headerColour());
    }

    public static void renderPanelCaption(GuiGraphics graphics, Font font, Component caption, int x, int y,
                                          int width) {
        renderPanelCaption(graphics, font, caption, x, y, width, DockedPanelLayout.HEADER);
    }

    /** Draws the caption centred in the panel's header strip, cut to the panel's inner width. */
    public static void renderPanelCaption(GuiGraphics graphics, Font font, Component caption, int x, int y,
                                          int width, int headerH) {
        // The text is cut to width − 8, which leaves 4 pixels on each side. The cut is clamped at
        // 0, so a very narrow panel yields an empty string rather than a negative width.
        String text = font.plainSubstrByWidth(caption.getString(), Math.max(0, width - 8));
        // The font line is centred in the header height below the border, plus one pixel. For
        // example, header 14, border 2 and line height 9 give y + 2 + 1 + 1 = y + 4.
        graphics.drawString(font, text, x + (width - font.width(text)) / 2,
                y + DockedPanelLayout.BORDER + (headerH - DockedPanelLayout.BORDER - font.lineHeight) / 2 + 1,
                textPrimary(), false);
    }

    /** Draws "page / count" with the page counted from 1, e.g. page 0 of 3 reads "1 / 3". */
    public static void renderPageNumber(GuiGraphics graphics, Font font, int page, int pageCount, int centreX,
                                        int y) {
        // pageCount is clamped to at least 1, so an empty list still reads "1 / 1"; page itself is
        // not clamped.
        drawCenteredText(graphics, font, Component.literal((page + 1) + " / " + Math.max(1, pageCount)), centreX, y,
                textMuted());
    }

    public static void drawCenteredText(GuiGraphics graphics, Font font, Component text, int centreX, int y,
                                        int colour) {
        // Integer halving of the width places odd-width text half a pixel left of true centre;
        // false turns off the drop shadow.
        graphics.drawString(font, text, centreX - font.width(text) / 2, y, colour, false);
    }
}
