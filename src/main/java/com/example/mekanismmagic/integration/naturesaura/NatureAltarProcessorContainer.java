/*
 * Menu for the altar processor block entity that turns client button presses into changes on that
 * tile. Catalyst paging and recipe cycling run only when AuraSideConfigControls.canConfigure
 * allows the player. Side-configuration buttons go to AuraSideConfigControls.handleButton, and
 * every other id goes to the Mekanism superclass.
 */
package com.example.mekanismmagic.integration.naturesaura;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public final class NatureAltarProcessorContainer
        extends MekanismTileContainer<NatureAltarProcessorBlockEntity> {

    public static final int SELECT_NEXT_RECIPE = 100;
    public static final int PREVIOUS_CATALYST_PAGE = 220;
    public static final int NEXT_CATALYST_PAGE = 221;
    /**
     * Side-mode ids begin where AuraSideConfigControls places them, and the paging and recipe
     * checks run first, so 100, 220 and 221 must stay outside that range or those side buttons
     * would never reach handleButton.
     */
    public static final int SIDE_MODE_BUTTON_START = AuraSideConfigControls.FORWARD_BUTTON_START;

    public NatureAltarProcessorContainer(
            int id,
            Inventory inventory,
            NatureAltarProcessorBlockEntity tile
    ) {
        super(NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_CONTAINER, id, inventory, tile);
    }

    protected int getInventoryYOffset() {
        return NatureAuraScreenLayout.COMPACT_INVENTORY_Y;
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonID) {
        if (buttonID == PREVIOUS_CATALYST_PAGE || buttonID == NEXT_CATALYST_PAGE) {
            // A denied player gets false and the tile is left unchanged.
            if (!AuraSideConfigControls.canConfigure(this, player)) {
                return false;
            }

            // NEXT_CATALYST_PAGE pages by +1 and PREVIOUS_CATALYST_PAGE by -1.
            getTileEntity().cycleCatalystPage(buttonID == NEXT_CATALYST_PAGE ? 1 : -1);
            return true;
        }
        if (buttonID == SELECT_NEXT_RECIPE) {
            if (!AuraSideConfigControls.canConfigure(this, player)) {
                return false;
            }

            getTileEntity().cycleMatchingRecipe();
            return true;
        }
        if (AuraSideConfigControls.isAuraSideButton(buttonID)) {
            return AuraSideConfigControls.handleButton(this, player, buttonID);
        }
        return super.clickMenuButton(player, buttonID);
    }
}
