/*
 * Menu for the extra imbuement factory. It places the player inventory using layout helpers keyed
 * on the tile's tier, and it turns numeric button ids sent by the client into actions on the tile.
 * clickMenuButton tests its id ranges in a fixed order, and the first range that matches acts and
 * returns true. Ids that match no range go to the Mekanism base container.
 */
package com.example.mekanismmagic.integration.mekextras;

import com.example.mekanismmagic.container.MachinePanelLayout;
import com.example.mekanismmagic.integration.arsnouveau.CatalystLibraryStorage;
import com.example.mekanismmagic.integration.arsnouveau.ImbuementFactoryLayout;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public final class ExtraImbuementFactoryContainer extends MekanismTileContainer<ExtraImbuementFactoryBlockEntity> {
    public ExtraImbuementFactoryContainer(int id, Inventory inventory, ExtraImbuementFactoryBlockEntity tile) {
        super(MekanismExtrasImbuementFactories.IMBUEMENT_FACTORY_CONTAINER, id, inventory, tile);
    }

    protected int getInventoryYOffset() {
        return MachinePanelLayout.inventoryY(MachinePanelLayout.FACTORY_HEIGHT);
    }

    protected int getInventoryXOffset() {
        // The x offset depends on the tier ordinal, so each tier can have its own panel width.
        return ImbuementFactoryLayout.extraInventoryX(tile.tier.ordinal());
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // Ids 200 to 205 cycle the source mode of indexes 0 to 5 in the default direction. Ids 210
        // to 215 cycle the same indexes with -1, so 212 steps index 2 backwards.
        if (buttonId >= 200 && buttonId < 206) {
            tile.cycleSourceMode(buttonId - 200);
            return true;
        }
        if (buttonId >= 210 && buttonId < 216) {
            tile.cycleSourceMode(buttonId - 210, -1);
            return true;
        }
        // Id 230 shifts every source mode by +1, and 231 shifts every mode by -1.
        if (buttonId == 230 || buttonId == 231) {
            tile.shiftAllSourceModes(buttonId == 230 ? 1 : -1);
            return true;
        }
        if (buttonId == 220) {
            tile.cycleCatalystPage(-1);
            return true;
        }
        if (buttonId == 221) {
            tile.cycleCatalystPage(1);
            return true;
        }
        // Buttons 300..315 select a catalyst slot on the current page of 16
        int catalystSlot = buttonId - 300;
        // With a page size of 16, page 2 and button 305 give slot 5 and index 2*16+5 = 37.
        int catalystIndex = tile.catalystPage() * CatalystLibraryStorage.PAGE_SIZE + catalystSlot;
        // This rejects ids below 300 (negative slot) and ids past one page. It also rejects slots
        // beyond the visible count, such as unused slots on the last page, so those ids fall
        // through to later checks.
        if (catalystSlot >= 0
                && catalystSlot < CatalystLibraryStorage.PAGE_SIZE
                && catalystIndex < tile.catalystVisibleSlotCount()) {
            tile.selectCatalystIdentifier(catalystIndex);
            return true;
        }
        // Id 399 lies outside the 300 to 315 slot range, so it reaches this check.
        if (buttonId == 399) {
            tile.clearCatalystIdentifierSelection();
            return true;
        }
        // The upper bound follows the tile's current recipe count, so with zero recipes no id in
        // this range is accepted. For example, id 402 selects recipe 2.
        if (buttonId >= 400
                && buttonId < 400 + tile.catalystIdentifierRecipeCount()) {
            tile.selectCatalystIdentifierRecipe(buttonId - 400);
            return true;
        }
        return super.clickMenuButton(player, buttonId);
    }
}
