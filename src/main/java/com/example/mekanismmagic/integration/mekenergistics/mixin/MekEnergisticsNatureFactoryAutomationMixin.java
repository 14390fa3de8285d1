/*
 * Adds the ME pattern automation host interface to the two nature altar factory block entities.
 * The profile and upgrade checks pass this tile, cast to TileEntityMekanism, to static
 * MekEnergistics helpers. Every slot, energy and busy query is forwarded unchanged to the same
 * object viewed as IMekanismMagicAutomation. The casts only hold because each target class is both
 * a TileEntityMekanism and an IMekanismMagicAutomation; a target that was not would throw
 * ClassCastException when the ME side first calls it.
 */
package com.example.mekanismmagic.integration.mekenergistics.mixin;

import com.beipuo.mekenergistics.api.upgrade.IMePatternAutomationHost;
import com.beipuo.mekenergistics.upgrade.MePatternAutomationProfiles;
import com.beipuo.mekenergistics.upgrade.MeUpgradeMachineProfile;
import com.beipuo.mekenergistics.upgrade.MeUpgradeType;
import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.integration.mekenergistics.MekEnergisticsUpgradeEligibility;

import java.util.List;

import mekanism.api.energy.IEnergyContainer;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.tile.base.TileEntityMekanism;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = {
        "com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryBlockEntity",
        "com.example.mekanismmagic.integration.mekextras.ExtraNatureAltarFactoryBlockEntity"
}, remap = false)
public abstract class MekEnergisticsNatureFactoryAutomationMixin implements IMePatternAutomationHost {
    public MeUpgradeMachineProfile<?> getMeUpgradeProfile() {
        // The cast goes through Object because the mixin class is not a TileEntityMekanism at
        // compile time, while at runtime this is the target block entity.
        return MePatternAutomationProfiles.forTile((TileEntityMekanism) (Object) this);
    }

    private IMekanismMagicAutomation mekanismMagicHost() {
        // The compiler does not check this cast; it succeeds only because the target classes
        // implement the interface.
        return (IMekanismMagicAutomation) this;
    }

    public boolean supportsUpgrade(MeUpgradeType upgrade) {
        return MekEnergisticsUpgradeEligibility.allows((TileEntityMekanism) (Object) this, upgrade);
    }

    @Override
    public boolean meSupportsPatternAutomation() {
        return mekanismMagicHost().mekanismMagicSupportsPatternAutomation();
    }

    public List<IInventorySlot> mePatternItemInputs() {
        return mekanismMagicHost().mekanismMagicPatternInputs();
    }

    public List<IInventorySlot> mePatternItemOutputs() {
        return mekanismMagicHost().mekanismMagicPatternOutputs();
    }

    public List<IInventorySlot> mePersistentItemInputs() {
        return mekanismMagicHost().mekanismMagicPersistentInputs();
    }

    public List<IInventorySlot> meManualOnlyItemSlots() {
        return mekanismMagicHost().mekanismMagicManualOnlySlots();
    }

    public IEnergyContainer meEnergyContainer() {
        return mekanismMagicHost().mekanismMagicEnergyContainer();
    }

    public boolean meIsBusy() {
        return mekanismMagicHost().mekanismMagicIsBusy();
    }

    // The same busy flag backs both meIsBusy and isPatternBusy, so the two ME-side busy checks
    // always agree.
    public boolean isPatternBusy() {
        return mekanismMagicHost().mekanismMagicIsBusy();
    }

    public boolean meGroupParallelItemInputs() {
        return mekanismMagicHost().mekanismMagicGroupParallelItemInputs();
    }
}
