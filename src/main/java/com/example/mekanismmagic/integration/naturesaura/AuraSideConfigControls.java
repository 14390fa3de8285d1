/*
 * Shared handling of the aura side-configuration buttons that several menus send. IDs 510 to 515
 * step one side forward, 520 to 525 step one side back, 530 sets every side to NONE and 531
 * advances all sides together. Menus call isAuraSideButton to route an ID and then handleButton,
 * which re-checks the ID and canConfigure and requires the tile to implement AuraSideModeHost.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.integration.naturesaura.NatureAuraMachineBlockEntity.AuraSideMode;

import java.util.EnumMap;

import mekanism.common.inventory.container.tile.MekanismTileContainer;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class AuraSideConfigControls {
    public static final int FORWARD_BUTTON_START = 510;
    public static final int REVERSE_BUTTON_START = 520;
    public static final int DISABLE_ALL_BUTTON = 530;
    public static final int NEXT_ALL_BUTTON = 531;

    private AuraSideConfigControls() {
    }

    public static boolean isAuraSideButton(int buttonID) {
        return isSideButton(buttonID, FORWARD_BUTTON_START)
            || isSideButton(buttonID, REVERSE_BUTTON_START)
            || buttonID == DISABLE_ALL_BUTTON
            || buttonID == NEXT_ALL_BUTTON;
    }

    /**
     * Allows a change only when all of these hold: the code runs on the server, the player's open
     * menu is this one, the player is in the tile's level within 8 blocks (64 squared) of the
     * block centre, the tile is still the live block entity at its position, and the menu grants
     * access.
     */
    public static boolean canConfigure(MekanismTileContainer<?> container, Player player) {
        TileEntityMekanism tile = container.getTileEntity();
        Level level = tile.getLevel();
        return !player.level().isClientSide()
            && player.containerMenu == container
            && level == player.level()
            && !tile.isRemoved()
            && player.distanceToSqr(Vec3.atCenterOf(tile.getBlockPos())) <= 64.0
            && container.stillValid(player)
            && level.getBlockEntity(tile.getBlockPos()) == tile
            && container.canPlayerAccess(player);
    }

    public static boolean handleButton(
        MekanismTileContainer<?> container,
        Player player,
        int buttonID
    ) {
        // Any failed check returns false without changing a side.
        if (!isAuraSideButton(buttonID)
            || !canConfigure(container, player)
            || !(container.getTileEntity() instanceof AuraSideModeHost host)) {
            return false;
        }
        if (isSideButton(buttonID, FORWARD_BUTTON_START)) {
            // The offset from the range start picks the side in Direction order; for example 512 -
            // 510 = 2 selects NORTH.
            Direction side = Direction.values()[buttonID - FORWARD_BUTTON_START];
            host.setAuraSideMode(side, host.getAuraSideMode(side).next());
        } else if (isSideButton(buttonID, REVERSE_BUTTON_START)) {
            Direction side = Direction.values()[buttonID - REVERSE_BUTTON_START];
            host.setAuraSideMode(side, host.getAuraSideMode(side).previous());
        } else {
            AuraSideMode target = buttonID == DISABLE_ALL_BUTTON
                ? AuraSideMode.NONE
                : nextAllMode(host);
            // All six sides are set in one setAuraSideModes call rather than as six single-side
            // updates.
            EnumMap<Direction, AuraSideMode> modes = new EnumMap<>(Direction.class);
            for (Direction side : Direction.values()) {
                modes.put(side, target);
            }
            host.setAuraSideModes(modes);
        }
        return true;
    }

    /**
     * When every side shares one mode, the result is that mode's next value; any difference
     * between sides yields NONE, so pressing the button on mixed sides first resets them all to
     * NONE.
     */
    public static AuraSideMode nextAllMode(AuraSideModeHost host) {
        AuraSideMode first = host.getAuraSideMode(Direction.DOWN);
        for (Direction side : Direction.values()) {
            if (host.getAuraSideMode(side) != first) {
                return AuraSideMode.NONE;
            }
        }
        return first.next();
    }

    /**
     * The range covers one ID per direction; for example a start of 510 accepts 510 to 515.
     */
    private static boolean isSideButton(int buttonID, int first) {
        return buttonID >= first && buttonID < first + Direction.values().length;
    }
}
