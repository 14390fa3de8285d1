/*
 * Container for the imbuement factory. It places the player inventory by factory tier and turns
 * menu button ids into block-entity actions. Ids 200–205 cycle one source mode forward and 210–215
 * cycle it back. 230 and 231 shift all source modes by +1 and -1, and 220 and 221 turn the
 * catalyst page. Ids from 300 pick a visible catalyst on the current page, 399 clears the
 * selection, and ids from 400 pick a recipe by index. Any other id goes to the superclass.
 */
package com.example.mekanismmagic.container;

import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRegistries;
import com.example.mekanismmagic.integration.arsnouveau.CatalystLibraryStorage;
import com.example.mekanismmagic.integration.arsnouveau.ImbuementFactoryBlockEntity;
import com.example.mekanismmagic.integration.arsnouveau.ImbuementFactoryLayout;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public final class ImbuementFactoryContainer extends MekanismTileContainer<ImbuementFactoryBlockEntity> {

    public ImbuementFactoryContainer(int id, Inventory inventory, ImbuementFactoryBlockEntity tile) {
        super(ArsNouveauRegistries.IMBUEMENT_FACTORY_CONTAINER, id, inventory, tile);
    }

    @Override
    protected int getInventoryYOffset() {
        return MachinePanelLayout.inventoryY(MachinePanelLayout.FACTORY_HEIGHT);
    }

    @Override
    protected int getInventoryXOffset() {
        // The inventory x position depends on the tier, because wider tiers change the panel
        // layout.
        return ImbuementFactoryLayout.standardInventoryX(this.tile.tier);
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        if (buttonId >= 200 && buttonId < 206) {
            this.tile.cycleSourceMode(buttonId - 200);
            return true;
        }
        if (buttonId >= 210 && buttonId < 216) {
            this.tile.cycleSourceMode(buttonId - 210, -1);
            return true;
        }
        if (buttonId == 230 || buttonId == 231) {
            this.tile.shiftAllSourceModes(buttonId == 230 ? 1 : -1);
            return true;
        }
        if (buttonId == 220) {
            this.tile.cycleCatalystPage(-1);
            return true;
        }
        if (buttonId == 221) {
            this.tile.cycleCatalystPage(1);
            return true;
        }
        // The page-slot test runs before the 399 and 400+ checks. So 399 (page slot 99) reaches
        // the clear branch only when 99 is not a page slot or its slot is not visible. For
        // example, button 303 on page 2 selects slot 2 * PAGE_SIZE + 3.
        int pageSlot = buttonId - 300;
        int slot = this.tile.catalystPage() * CatalystLibraryStorage.PAGE_SIZE + pageSlot;
        if (pageSlot >= 0 && pageSlot < CatalystLibraryStorage.PAGE_SIZE
                && slot < this.tile.catalystVisibleSlotCount()) {
            this.tile.selectCatalystIdentifier(slot);
            return true;
        }
        if (buttonId == 399) {
            this.tile.clearCatalystIdentifierSelection();
            return true;
        }
        // The upper bound follows the block entity's current recipe count, so ids past the last
        // recipe fall through.
        if (buttonId >= 400 && buttonId < 400 + this.tile.catalystIdentifierRecipeCount()) {
            this.tile.selectCatalystIdentifierRecipe(buttonId - 400);
            return true;
        }
        return super.clickMenuButton(player, buttonId);
    }
}
