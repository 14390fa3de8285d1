/*
 * Sets a machine's item sides to the mod's layout; NativeItemToItemFactoryBlockEntity and
 * setupNativeItemIO both call it once their slots exist.
 */
package com.example.mekanismmagic.blockentity;

import mekanism.api.RelativeSide;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.component.TileComponentConfig;
import mekanism.common.tile.component.config.ConfigInfo;
import mekanism.common.tile.component.config.DataType;

/**
 * The mod's default item sides: inputs on the left and back, outputs on the right and bottom,
 * extras (catalysts and the like) on top; the front stays closed. Only data types the machine
 * supports are set.
 */
public final class DefaultMachineSideConfig {
    private DefaultMachineSideConfig() {
    }

    public static void apply(TileComponentConfig config) {
        ConfigInfo items = config.getConfig(TransmissionType.ITEM);
        // Machines without an item side config are left as they are.
        if (items == null) {
            return;
        }
        set(items, DataType.INPUT, RelativeSide.LEFT, RelativeSide.BACK);
        set(items, DataType.OUTPUT, RelativeSide.RIGHT, RelativeSide.BOTTOM);
        set(items, DataType.EXTRA, RelativeSide.TOP);
        set(items, DataType.NONE, RelativeSide.FRONT);
    }

    private static void set(ConfigInfo items, DataType type, RelativeSide... sides) {
        // NONE is always allowed, so the front is closed on every machine. Other types apply only
        // if the machine has that kind of slot, so a machine without extras keeps its top as it
        // was.
        if (type == DataType.NONE || items.getSupportedDataTypes().contains(type)) {
            items.setDataType(type, sides);
        }
    }
}
