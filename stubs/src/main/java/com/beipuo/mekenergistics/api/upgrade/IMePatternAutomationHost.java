// Stand-in for MekEnergistics's IMePatternAutomationHost: only the members this mod calls.
package com.beipuo.mekenergistics.api.upgrade;

import com.beipuo.mekenergistics.upgrade.MeUpgradeMachineProfile;
import com.beipuo.mekenergistics.upgrade.MeUpgradeStateOwner;

import java.util.List;

import mekanism.api.energy.IEnergyContainer;
import mekanism.api.inventory.IInventorySlot;

/** A machine that runs ME patterns pushed to it: where their inputs go and whether it can take more. */
public interface IMePatternAutomationHost extends MeUpgradeStateOwner {
    MeUpgradeMachineProfile<?> getMeUpgradeProfile();

    boolean meSupportsPatternAutomation();

    List<IInventorySlot> mePatternItemInputs();

    List<IInventorySlot> mePatternItemOutputs();

    List<IInventorySlot> mePersistentItemInputs();

    List<IInventorySlot> meManualOnlyItemSlots();

    IEnergyContainer meEnergyContainer();

    boolean meIsBusy();

    boolean meGroupParallelItemInputs();
}
