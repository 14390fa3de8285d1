/*
 * Container for the catalyst identifier assembler block entity, opened under its registered
 * container type. It shifts the player inventory 25 pixels to the right and places it below a
 * panel sized by the three-by-three Ars layout height.
 */
package com.example.mekanismmagic.container;

import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRegistries;
import com.example.mekanismmagic.integration.arsnouveau.CatalystIdentifierAssemblerBlockEntity;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.world.entity.player.Inventory;

public final class CatalystIdentifierAssemblerContainer
        extends MekanismTileContainer<CatalystIdentifierAssemblerBlockEntity> {

    public CatalystIdentifierAssemblerContainer(int id, Inventory inventory,
                                                CatalystIdentifierAssemblerBlockEntity tile) {
        super(ArsNouveauRegistries.CATALYST_IDENTIFIER_ASSEMBLER_CONTAINER, id, inventory, tile);
    }

    @Override
    protected int getInventoryXOffset() {
        return 25;
    }

    @Override
    protected int getInventoryYOffset() {
        // The vertical offset is derived from the same panel height constant the matching layout
        // uses, so the slots line up with it.
        return MachinePanelLayout.inventoryY(MachinePanelLayout.ARS_THREE_BY_THREE_HEIGHT);
    }
}
