/*
 * Binds the Ars Nouveau processor tile to its registered menu type and moves the player inventory
 * rows down to suit the taller 3x3 panel.
 */
package com.example.mekanismmagic.container;

import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRegistries;
import com.example.mekanismmagic.integration.arsnouveau.EnchantingApparatusProcessorBlockEntity;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.world.entity.player.Inventory;

/** Menu of the enchanting apparatus processor: the 3x3 panel's inventory rows. */
public final class EnchantingApparatusProcessorContainer extends MekanismTileContainer<EnchantingApparatusProcessorBlockEntity> {

    public EnchantingApparatusProcessorContainer(int id, Inventory inventory, EnchantingApparatusProcessorBlockEntity tile) {
        super(ArsNouveauRegistries.ENCHANTING_APPARATUS_PROCESSOR_CONTAINER, id, inventory, tile);
    }

    @Override
    protected int getInventoryYOffset() {
        // Mekanism places the player inventory at this offset. Deriving it from
        // ARS_THREE_BY_THREE_HEIGHT keeps the slots aligned with a screen that uses the same
        // height.
        return MachinePanelLayout.inventoryY(MachinePanelLayout.ARS_THREE_BY_THREE_HEIGHT);
    }
}
