// Stand-in for Mekanism's IFancyFontRenderer: only the members this mod calls. Text helpers shared by
// screens and elements.
package mekanism.client.render;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public interface IFancyFontRenderer {
    Font font();

    default int titleTextColor() {
        return 0xFF404040;
    }

    default int subheadingTextColor() {
        return 0xFF202020;
    }

    /** Draws the text centred in the area from x to x + width, cut to fit inside the margins. */
    default void drawScrollingString(GuiGraphics graphics, Component text, int x, int y, TextAlignment alignment,
                                     int colour, int width, int margin, boolean shadow) {
        // The alignment argument is ignored and text that is too long is cut, where Mekanism
        // scrolls it.
        String visible = font().plainSubstrByWidth(text.getString(), Math.max(0, width - 2 * margin));
        int textWidth = font().width(visible);
        graphics.drawString(font(), visible, x + (width - textWidth) / 2, y, colour, shadow);
    }

    enum TextAlignment {
        CENTER
    }
}
