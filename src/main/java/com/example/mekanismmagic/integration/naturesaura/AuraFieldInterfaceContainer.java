/*
 * Server-side menu for the aura field interface block. Button clicks from the screen arrive in
 * clickMenuButton. The field-mode cycle button changes the tile only after
 * AuraSideConfigControls.canConfigure passes, side-mode buttons go to AuraSideConfigControls, and
 * any other ID falls through to the Mekanism container.
 */
package com.example.mekanismmagic.integration.naturesaura;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public final class AuraFieldInterfaceContainer extends MekanismTileContainer<AuraFieldInterfaceBlockEntity> {
    public static final int CYCLE_MODE_BUTTON = 500;
    /**
     * Side buttons begin at the shared forward-button start, so this menu and
     * AuraSideConfigControls agree on IDs 510 to 515 for the six directions.
     */
    public static final int SIDE_MODE_BUTTON_START =
        AuraSideConfigControls.FORWARD_BUTTON_START;

    public AuraFieldInterfaceContainer(
        int id,
        Inventory inventory,
        AuraFieldInterfaceBlockEntity tile
    ) {
        super(NaturesAuraRegistries.AURA_FIELD_INTERFACE_CONTAINER, id, inventory, tile);
    }

    protected int getInventoryYOffset() {
        return NatureAuraScreenLayout.COMPACT_INVENTORY_Y;
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonID) {
        if (buttonID == CYCLE_MODE_BUTTON) {
            // A refused check returns false so the click is not treated as handled and the field
            // mode stays unchanged.
            if (!AuraSideConfigControls.canConfigure(this, player)) {
                return false;
            }
            tile.cycleFieldMode();
            return true;
        }
        if (AuraSideConfigControls.isAuraSideButton(buttonID)) {
            return AuraSideConfigControls.handleButton(this, player, buttonID);
        }
        return super.clickMenuButton(player, buttonID);
    }
}
