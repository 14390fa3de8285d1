/*
 * Runs before MeUpgradeContainer.canInstall and checks whether the container's owner supports the
 * requested upgrade type. An unsupported type gets the unsupported result, and the original method
 * body never runs. A supported type falls through to the container's own conflict and amount
 * checks.
 */
package com.example.mekanismmagic.integration.mekenergistics.mixin;

import com.beipuo.mekenergistics.upgrade.MeUpgradeConflictPolicy;
import com.beipuo.mekenergistics.upgrade.MeUpgradeContainer;
import com.beipuo.mekenergistics.upgrade.MeUpgradeStateOwner;
import com.beipuo.mekenergistics.upgrade.MeUpgradeType;
import com.example.mekanismmagic.integration.mekenergistics.MekEnergisticsUpgradeEligibility;

import mekanism.common.tile.base.TileEntityMekanism;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MeUpgradeContainer.class, remap = false)
public abstract class MekEnergisticsUpgradeContainerEligibilityMixin {
    @Shadow
    @Final
    private MeUpgradeStateOwner owner;

    /**
     * HEAD with cancellable lets setReturnValue skip the original body. The amount argument plays
     * no part in this check.
     */
    @Inject(method = "canInstall", at = @At("HEAD"), cancellable = true)
    private void mekanismMagic$rejectUnsupportedUpgrade(
            MeUpgradeType type,
            int amount,
            CallbackInfoReturnable<MeUpgradeConflictPolicy.Result> cir) {
        // An owner that is itself a Mekanism tile is judged directly by the eligibility helper.
        // Any other owner answers through its own supportsUpgrade, which for the recipe runtime's
        // anonymous owner also ends in the same helper.
        boolean supported = owner instanceof TileEntityMekanism tile
                ? MekEnergisticsUpgradeEligibility.allows(tile, type)
                : owner.supportsUpgrade(type);
        if (!supported) {
            cir.setReturnValue(MeUpgradeConflictPolicy.Result.unsupported());
        }
    }
}
