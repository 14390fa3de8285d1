// Stand-in for Mekanism's EnumColor: only the members this mod calls. The sixteen colours with their
// RGB values.
package mekanism.api.text;

public enum EnumColor {
    BLACK(0x000000),
    DARK_BLUE(0x0000AA),
    DARK_GREEN(0x00AA00),
    DARK_AQUA(0x00AAAA),
    DARK_RED(0xAA0000),
    PURPLE(0xAA00AA),
    ORANGE(0xFFAA00),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555),
    INDIGO(0x5555FF),
    BRIGHT_GREEN(0x55FF55),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    PINK(0xFF55FF),
    YELLOW(0xFFFF55),
    WHITE(0xFFFFFF);

    private final int rgb;

    EnumColor(int rgb) {
        this.rgb = rgb;
    }

    public int getRgb() {
        return rgb;
    }
}
