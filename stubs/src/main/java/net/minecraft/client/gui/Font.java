// Stand-in for Minecraft's Font: only the members this mod calls. Every character is 6 pixels wide
// (5 of glyph and 1 of spacing), the ellipsis 4, and a line 9 pixels high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePoints().map(Font::charWidth).sum();
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest prefix of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int used = 0;
        int end = 0;
        while (end < text.length()) {
            int codePoint = text.codePointAt(end);
            used += charWidth(codePoint);
            if (used > maxWidth) {
                break;
            }
            end += Character.charCount(codePoint);
        }
        return text.substring(0, end);
    }

    private static int charWidth(int codePoint) {
        // Spaces are 4 wide as well, while the game's glyph widths differ from character to
        // character.
        return codePoint == '…' ? 4 : codePoint == ' ' ? 4 : 6;
    }
}
