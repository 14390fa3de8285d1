/*
 * Server-side menu for the aura fuel generator. clickMenuButton sends the aura-type cycle button
 * to the tile after the shared canConfigure check, passes side-mode buttons to
 * AuraSideConfigControls, and leaves every other ID to the Mekanism container.
 */
package com.example.mekanismmagic.integration.naturesaura;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public final class AuraFuelGeneratorContainer
    extends MekanismTileContainer<AuraFuelGeneratorBlockEntity> {
    public AuraFuelGeneratorContainer(
        int id,
        Inventory inventory,
        AuraFuelGeneratorBlockEntity tile
    ) {
        super(NaturesAuraRegistries.AURA_FUEL_GENERATOR_CONTAINER, id, inventory, tile);
    }

    protected int getInventoryYOffset() {
        return NatureAuraScreenLayout.COMPACT_INVENTORY_Y;
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonID) {
        if (buttonID == NatureAuraGeneratorBlockEntity.CYCLE_AURA_TYPE_BUTTON_ID) {
            // The short-circuit skips the cycle entirely when the check fails; the click counts as
            // handled only when cycleAuraTypeMode also returns true.
            return AuraSideConfigControls.canConfigure(this, player)
                && tile.cycleAuraTypeMode();
        }
        if (AuraSideConfigControls.isAuraSideButton(buttonID)) {
            return AuraSideConfigControls.handleButton(this, player, buttonID);
        }
        return super.clickMenuButton(player, buttonID);
    }
}
