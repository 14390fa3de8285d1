/*
 * Lets any screen share the themed header through a default method, needing only titleTextColor
 * from the implementer. drawMachineHeader uses coordinates relative to the screen's corner, which
 * is why NativeMagicMachineScreen calls it from its foreground text drawing.
 */
package com.example.mekanismmagic.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Marks a Mekanism screen drawn in the mod's machine theme: the padded case, the left control rail
 * with the settings tab, and the themed header.
 */
public interface MagicThemedScreen {
    int HEADER_Y = 4;

    int titleTextColor();

    /**
     * Draws the title centred at the top, cut to leave room for the status lamp on the right.
     */
    default void drawMachineHeader(GuiGraphics graphics, Component title, MagicGuiTheme.MachineStatus status,
                                   int width) {
        Font font = Minecraft.getInstance().font;
        // Holding back 32 pixels keeps the centred title clear of the lamp drawn from width − 13;
        // for example, width 176 leaves the title 144 pixels.
        String text = font.plainSubstrByWidth(title.getString(), Math.max(0, width - 32));
        graphics.drawString(font, text, (width - font.width(text)) / 2, HEADER_Y, titleTextColor(), false);
        // A 5x5 lamp near the right edge: lit in the accent colour while running, a dark track
        // colour while idle.
        int lamp = status == MagicGuiTheme.MachineStatus.RUNNING ? MagicGuiTheme.accentSource()
                : MagicGuiTheme.readoutTrack();
        graphics.fill(width - 13, HEADER_Y + 1, width - 8, HEADER_Y + 6, lamp);
    }
}
