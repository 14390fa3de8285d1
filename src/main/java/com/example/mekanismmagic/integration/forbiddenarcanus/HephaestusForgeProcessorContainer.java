/*
 * Container for the Hephaestus forge processor tile, bound to the registered container type, which
 * places the player inventory below a forge-sized panel.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.container.MachinePanelLayout;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.world.entity.player.Inventory;

public final class HephaestusForgeProcessorContainer
        extends MekanismTileContainer<HephaestusForgeProcessorBlockEntity> {

    public HephaestusForgeProcessorContainer(int id, Inventory inventory,
            HephaestusForgeProcessorBlockEntity tile) {
        super(ForbiddenArcanusRegistries.HEPHAESTUS_FORGE_PROCESSOR_CONTAINER,
                id, inventory, tile);
    }

    /**
     * The inventory starts below a panel of MachinePanelLayout.FORGE_HEIGHT, so the forge screen
     * height and this offset both follow that constant.
     */
    @Override
    protected int getInventoryYOffset() {
        return MachinePanelLayout.inventoryY(MachinePanelLayout.FORGE_HEIGHT);
    }
}
