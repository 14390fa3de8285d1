// Stand-in for Mekanism's EnumColor: only the members this mod calls. The colours it names, with
// their RGB values.
package mekanism.api.text;

/**
 * Holds only seven of Mekanism's colours.
 */
public enum EnumColor {
    DARK_BLUE(0x0000AA),
    DARK_GREEN(0x00AA00),
    DARK_RED(0xAA0000),
    PURPLE(0xAA00AA),
    GRAY(0xAAAAAA),
    BRIGHT_GREEN(0x55FF55),
    YELLOW(0xFFFF55);

    private final int rgb;

    EnumColor(int rgb) {
        this.rgb = rgb;
    }

    public int getRgb() {
        return rgb;
    }
}
