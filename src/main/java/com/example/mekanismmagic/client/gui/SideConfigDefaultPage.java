package com.example.mekanismmagic.client.gui;

import java.util.Collection;

import mekanism.common.lib.transmitter.TransmissionType;

import net.minecraft.resources.ResourceLocation;

/** Selects the item page first for this mod's blocks when that page is available. */
public final class SideConfigDefaultPage {
    private SideConfigDefaultPage() {
    }

    public static TransmissionType select(
          ResourceLocation blockId,
          Collection<TransmissionType> available,
          TransmissionType original
    ) {
        // A null ID or another namespace keeps the original page. The item page is chosen only
        // when it is available.
        return blockId != null
              && "mekanism_magic".equals(blockId.getNamespace())
              && available.contains(TransmissionType.ITEM) ? TransmissionType.ITEM : original;
    }
}
