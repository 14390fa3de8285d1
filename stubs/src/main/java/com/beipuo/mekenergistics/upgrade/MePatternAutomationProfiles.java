// Stand-in for MekEnergistics's MePatternAutomationProfiles: only the members this mod calls.
package com.beipuo.mekenergistics.upgrade;

import com.beipuo.mekenergistics.api.upgrade.IMePatternAutomationHost;

import java.util.ArrayList;
import java.util.List;

import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.factory.TileEntityFactory;

/** The machine profiles: pattern automation hosts describe themselves, Mekanism's factories take every upgrade. */
public class MePatternAutomationProfiles {
    private static final List<MeUpgradeMachineProfile<?>> PROFILES = new ArrayList<>(List.of(
            new MeUpgradeMachineProfile<>(TileEntityFactory.class, type -> true)));

    public static MeUpgradeMachineProfile<?> forTile(TileEntityMekanism tile) {
        if (tile instanceof IMePatternAutomationHost host) {
            return new MeUpgradeMachineProfile<>(IMePatternAutomationHost.class, host::supportsUpgrade);
        }
        for (MeUpgradeMachineProfile<?> profile : PROFILES) {
            if (profile.machineClass().isInstance(tile)) {
                return profile;
            }
        }
        return null;
    }
}
