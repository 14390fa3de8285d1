/*
 * Exposes the private tile field of MeUpgradeRecipeMachineRuntime, so other mixins can cast a
 * runtime to this interface and read the tile it serves.
 */
package com.example.mekanismmagic.integration.mekenergistics.mixin;

import com.beipuo.mekenergistics.upgrade.MeUpgradeRecipeMachineRuntime;

import mekanism.common.tile.base.TileEntityMekanism;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = MeUpgradeRecipeMachineRuntime.class, remap = false)
public interface MekEnergisticsRuntimeTileAccessor {
    @Accessor("tile")
    TileEntityMekanism mekanismMagic$getUpgradeTile();
}
