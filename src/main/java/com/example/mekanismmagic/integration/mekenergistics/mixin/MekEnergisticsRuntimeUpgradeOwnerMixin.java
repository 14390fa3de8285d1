/*
 * Makes the anonymous state owner inside MeUpgradeRecipeMachineRuntime answer supportsUpgrade
 * through MekEnergisticsUpgradeEligibility, using the runtime's tile. It reaches the enclosing
 * runtime through the shadowed this$0 field.
 */
package com.example.mekanismmagic.integration.mekenergistics.mixin;

import com.beipuo.mekenergistics.upgrade.MeUpgradeRecipeMachineRuntime;
import com.beipuo.mekenergistics.upgrade.MeUpgradeStateOwner;
import com.beipuo.mekenergistics.upgrade.MeUpgradeType;
import com.example.mekanismmagic.integration.mekenergistics.MekEnergisticsUpgradeEligibility;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(targets = "com.beipuo.mekenergistics.upgrade.MeUpgradeRecipeMachineRuntime$1", remap = false)
public abstract class MekEnergisticsRuntimeUpgradeOwnerMixin implements MeUpgradeStateOwner {
    // Synthetic reference to the enclosing runtime; the shadow name must match the compiled field
    @Shadow
    @Final
    private MeUpgradeRecipeMachineRuntime this$0;

    @Override
    public boolean supportsUpgrade(MeUpgradeType type) {
        // This cast only succeeds because MekEnergisticsRuntimeTileAccessor is mixed into the
        // runtime class, so both mixins must be applied together.
        return MekEnergisticsUpgradeEligibility.allows(
                ((MekEnergisticsRuntimeTileAccessor) this$0).mekanismMagic$getUpgradeTile(),
                type);
    }
}
