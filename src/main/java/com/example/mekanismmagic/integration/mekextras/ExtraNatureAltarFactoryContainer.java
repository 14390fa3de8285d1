/*
 * Menu for the extra nature altar factory. It places the player inventory from
 * ExtraNatureAltarFactoryLayout and maps button ids to catalyst paging, recipe cycling and aura
 * side configuration. The paging and recipe buttons first require
 * AuraSideConfigControls.canConfigure; if that refuses, the method returns false and leaves the
 * tile unchanged. Aura side buttons are handled by AuraSideConfigControls, and all other ids go to
 * the base container.
 */
package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.integration.naturesaura.AuraSideConfigControls;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public final class ExtraNatureAltarFactoryContainer extends MekanismTileContainer<ExtraNatureAltarFactoryBlockEntity> {
    public static final int SELECT_NEXT_RECIPE = 100;
    public static final int PREVIOUS_CATALYST_PAGE = 220;
    public static final int NEXT_CATALYST_PAGE = 221;

    public ExtraNatureAltarFactoryContainer(int id, Inventory inventory, ExtraNatureAltarFactoryBlockEntity tile) {
        super(MekanismExtrasNatureAltarFactories.NATURE_ALTAR_FACTORY_CONTAINER, id, inventory, tile);
    }

    protected int getInventoryYOffset() {
        return ExtraNatureAltarFactoryLayout.INVENTORY_Y;
    }

    protected int getInventoryXOffset() {
        return ExtraNatureAltarFactoryLayout.inventoryX(tile.tier.ordinal());
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        if (buttonId == PREVIOUS_CATALYST_PAGE || buttonId == NEXT_CATALYST_PAGE) {
            if (!AuraSideConfigControls.canConfigure(this, player)) {
                return false;
            }
            // NEXT_CATALYST_PAGE moves forward one page and PREVIOUS_CATALYST_PAGE moves back one.
            getTileEntity().cycleCatalystPage(buttonId == NEXT_CATALYST_PAGE ? 1 : -1);
            return true;
        }
        if (buttonId == SELECT_NEXT_RECIPE) {
            if (!AuraSideConfigControls.canConfigure(this, player)) {
                return false;
            }
            getTileEntity().cycleMatchingRecipe();
            return true;
        }
        // This test comes after the fixed ids, so ids 100, 220 and 221 are always handled above,
        // even if the aura side controls would also claim them.
        if (AuraSideConfigControls.isAuraSideButton(buttonId)) {
            return AuraSideConfigControls.handleButton(this, player, buttonId);
        }
        return super.clickMenuButton(player, buttonId);
    }
}
