// Stand-in for Mekanism's DataType: only the members this mod calls.
package mekanism.common.tile.component.config;

public enum DataType {
    NONE, INPUT, INPUT_1, INPUT_2, OUTPUT, OUTPUT_1, OUTPUT_2, INPUT_OUTPUT, ENERGY, EXTRA;

    /** The colour a side set to this data type is shown in. */
    public mekanism.api.text.EnumColor getColor() {
        return switch (this) {
            case NONE -> mekanism.api.text.EnumColor.GRAY;
            case INPUT, INPUT_1, INPUT_2 -> mekanism.api.text.EnumColor.DARK_RED;
            case OUTPUT, OUTPUT_1, OUTPUT_2 -> mekanism.api.text.EnumColor.DARK_BLUE;
            case INPUT_OUTPUT -> mekanism.api.text.EnumColor.PURPLE;
            case ENERGY -> mekanism.api.text.EnumColor.DARK_GREEN;
            case EXTRA -> mekanism.api.text.EnumColor.YELLOW;
        };
    }
}
