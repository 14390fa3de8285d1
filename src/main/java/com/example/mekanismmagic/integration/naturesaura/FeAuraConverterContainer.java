/*
 * Menu for the converter, laid out with the compact inventory offset. Its button handler first
 * checks the Aura type cycle button, which works only for players that AuraSideConfigControls lets
 * configure; next it passes Aura side buttons to that helper, and leaves every other button to the
 * Mekanism base menu.
 */
package com.example.mekanismmagic.integration.naturesaura;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public final class FeAuraConverterContainer extends MekanismTileContainer<FeAuraConverterBlockEntity> {

    public FeAuraConverterContainer(int id, Inventory inventory, FeAuraConverterBlockEntity tile) {
        super(NaturesAuraRegistries.FE_AURA_CONVERTER_CONTAINER, id, inventory, tile);
    }

    protected int getInventoryYOffset() {
        return NatureAuraScreenLayout.COMPACT_INVENTORY_Y;
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonID) {
        // Aura type mode button
        if (buttonID == NatureAuraGeneratorBlockEntity.CYCLE_AURA_TYPE_BUTTON_ID) {
            // The && short-circuits, so the mode cycles only when configuration is permitted.
            return AuraSideConfigControls.canConfigure(this, player) && getTileEntity().cycleAuraTypeMode();
        }
        if (AuraSideConfigControls.isAuraSideButton(buttonID)) {
            return AuraSideConfigControls.handleButton(this, player, buttonID);
        }
        return super.clickMenuButton(player, buttonID);
    }
}
