/*
 * Opens the essence condenser's menu on its block entity and places the player inventory from the
 * condenser panel's width and height, through the shared layout helper, so the inventory lines up
 * under that panel.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.container.MachinePanelLayout;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.world.entity.player.Inventory;

public final class EssenceCondenserContainer extends MekanismTileContainer<EssenceCondenserBlockEntity> {
    public EssenceCondenserContainer(int id, Inventory inventory, EssenceCondenserBlockEntity tile) {
        super(ForbiddenArcanusRegistries.ESSENCE_CONDENSER_CONTAINER, id, inventory, tile);
    }

    protected int getInventoryXOffset() {
        return MachinePanelLayout.inventoryX(MachinePanelLayout.ESSENCE_CONDENSER_WIDTH);
    }

    protected int getInventoryYOffset() {
        return MachinePanelLayout.inventoryY(MachinePanelLayout.ESSENCE_CONDENSER_HEIGHT);
    }
}
