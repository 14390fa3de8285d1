/*
 * Server-side menu for the Clibano processor block entity. It places the player inventory for the
 * Clibano panel and handles one extra button, which hands the clicking player to the block
 * entity's takeExperience.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.container.MachinePanelLayout;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ClibanoProcessorContainer extends MekanismTileContainer<ClibanoProcessorBlockEntity> {
  /**
   * Button id the client sends to claim experience; any other id goes on to Mekanism's own button
   * handling.
   */
  public static final int CLAIM_EXPERIENCE = 610;

  public ClibanoProcessorContainer(int id, Inventory inventory, ClibanoProcessorBlockEntity tile) {
    super(ForbiddenArcanusRegistries.CLIBANO_PROCESSOR_CONTAINER, id, inventory, tile);
  }

        /**
         * Puts the player inventory below a panel of Clibano height instead of the default offset.
         */
        @Override
        protected int getInventoryYOffset() {
          return MachinePanelLayout.inventoryY(MachinePanelLayout.CLIBANO_HEIGHT);
        }

  @Override
  public boolean clickMenuButton(Player player, int buttonId) {
    if (buttonId != CLAIM_EXPERIENCE) {
      return super.clickMenuButton(player, buttonId);
    }
    // Only a server player who still has this menu open, is in range and may access the machine can claim
    if (!(player instanceof ServerPlayer serverPlayer)
        || player.containerMenu != this
        || tile.getLevel() != player.level()
        || tile.isRemoved()
        || !stillValid(player)
        || player.distanceToSqr(Vec3.atCenterOf(tile.getBlockPos())) > 64
        || !canPlayerAccess(player)
        || player.level().getBlockEntity(tile.getBlockPos()) != tile) {
      return false;
    }
    // Reached only after every check above passes. The 64 limit is a squared distance, so the
    // player must be within 8 blocks of the block centre.
    tile.takeExperience(serverPlayer);
    return true;
  }
}
