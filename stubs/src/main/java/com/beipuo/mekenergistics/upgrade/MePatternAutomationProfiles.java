// Stand-in for MekEnergistics's MePatternAutomationProfiles: only the members this mod calls.
package com.beipuo.mekenergistics.upgrade;

import com.beipuo.mekenergistics.api.upgrade.IMePatternAutomationHost;

import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.factory.TileEntityFactory;

/** The machine profiles: pattern automation hosts describe themselves, Mekanism's factories take every upgrade. */
public class MePatternAutomationProfiles {
    private static final MeUpgradeMachineProfile<?> FACTORIES = new MeUpgradeMachineProfile<>(TileEntityFactory.class, type -> true);

    public static MeUpgradeMachineProfile<?> forTile(TileEntityMekanism tile) {
        if (tile instanceof IMePatternAutomationHost host) {
            return new MeUpgradeMachineProfile<>(IMePatternAutomationHost.class, host::supportsUpgrade);
        }
        return FACTORIES.machineClass().isInstance(tile) ? FACTORIES : null;
    }
}
