/*
 * Builds the menu for the extra spirit factory tiers and places the player inventory according to
 * the tile's tier.
 */
package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.container.MachinePanelLayout;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.world.entity.player.Inventory;

/** The menu of the extra spirit factory tiers; the inventory follows the tier's panel width. */
public final class ExtraSpiritFactoryContainer extends MekanismTileContainer<ExtraSpiritFactoryBlockEntity> {
    public ExtraSpiritFactoryContainer(int id, Inventory inventory, ExtraSpiritFactoryBlockEntity tile) {
        super(MekanismExtrasSpiritFactories.SPIRIT_FACTORY_CONTAINER, id, inventory, tile);
    }

    @Override
    protected int getInventoryYOffset() {
        // The height is the same for every tier; only the width grows with the lanes.
        return MachinePanelLayout.inventoryY(MachinePanelLayout.FACTORY_HEIGHT);
    }

    @Override
    protected int getInventoryXOffset() {
        // Reads the tier the tile set during construction; e.g. ABSOLUTE's 248 px panel gives the
        // X for that width.
        return ExtraSpiritFactoryLayout.inventoryX(tile.tier.ordinal());
    }
}
