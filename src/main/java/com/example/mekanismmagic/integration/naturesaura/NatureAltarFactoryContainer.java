/*
 * Menu for the altar factory. It places the player inventory using the factory's layout and sends
 * button ids to the block entity. Catalyst paging and recipe cycling first check canConfigure and
 * return false when it is refused. Side-mode ids go to AuraSideConfigControls, and every other id
 * falls through to Mekanism's handling.
 */
package com.example.mekanismmagic.integration.naturesaura;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public final class NatureAltarFactoryContainer
        extends MekanismTileContainer<NatureAltarFactoryBlockEntity> {

    public static final int SELECT_NEXT_RECIPE = 100;
    public static final int PREVIOUS_CATALYST_PAGE = 220;
    public static final int NEXT_CATALYST_PAGE = 221;
    /**
     * Side-mode ids start where AuraSideConfigControls says, so the shared controls and this menu
     * agree on the range.
     */
    public static final int SIDE_MODE_BUTTON_START = AuraSideConfigControls.FORWARD_BUTTON_START;

    public NatureAltarFactoryContainer(
            int id,
            Inventory inventory,
            NatureAltarFactoryBlockEntity tile
    ) {
        super(NaturesAuraRegistries.NATURE_ALTAR_FACTORY_CONTAINER, id, inventory, tile);
    }

    @Override
    protected int getInventoryYOffset() {
        return NatureAltarFactoryLayout.INVENTORY_Y;
    }

    @Override
    protected int getInventoryXOffset() {
        // The x offset depends on tier, because the ULTIMATE screen is wider.
        return NatureAltarFactoryLayout.inventoryX(tile.tier);
    }
    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        if (buttonId == PREVIOUS_CATALYST_PAGE || buttonId == NEXT_CATALYST_PAGE) {
            if (!AuraSideConfigControls.canConfigure(this, player)) {
                return false;
            }
            // The next-page button passes +1 and the previous-page button passes -1.
            tile.cycleCatalystPage(buttonId == NEXT_CATALYST_PAGE ? 1 : -1);
            return true;
        }
        if (buttonId == SELECT_NEXT_RECIPE) {
            if (!AuraSideConfigControls.canConfigure(this, player)) {
                return false;
            }
            tile.cycleMatchingRecipe();
            return true;
        }
        if (AuraSideConfigControls.isAuraSideButton(buttonId)) {
            return AuraSideConfigControls.handleButton(this, player, buttonId);
        }
        return super.clickMenuButton(player, buttonId);
    }
}
