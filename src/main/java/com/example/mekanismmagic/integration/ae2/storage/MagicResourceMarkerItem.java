/*
 * Adds no behaviour to Item; being a marker and being refused by storage slots are handled outside
 * this class.
 */
package com.example.mekanismmagic.integration.ae2.storage;

import net.minecraft.world.item.Item;

/**
 * Stands for a magic resource in AE config and filter slots. Storage-mode slots refuse it (see
 * Ae2MagicMarkerStorageGuardMixin), so it never ends up stored as a real item.
 */
public class MagicResourceMarkerItem extends Item {
    public MagicResourceMarkerItem(Properties properties) {
        super(properties);
    }
}
