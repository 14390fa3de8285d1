// Stand-in for MekEnergistics's MeUpgradeRecipeMachineRuntime: only the members this mod calls.
package com.beipuo.mekenergistics.upgrade;

import com.beipuo.mekenergistics.api.upgrade.IMePatternAutomationHost;
import com.beipuo.mekenergistics.blockentity.support.MePatternAutomationSupport;

import java.util.Map;
import java.util.WeakHashMap;

import mekanism.common.tile.base.TileEntityMekanism;

/** The ME upgrade state MekEnergistics keeps beside a Mekanism machine. */
public class MeUpgradeRecipeMachineRuntime {
    private static final Map<TileEntityMekanism, MeUpgradeRecipeMachineRuntime> RUNTIMES = new WeakHashMap<>();

    private final TileEntityMekanism tile;
    private final MeUpgradeContainer upgrades;
    private final MePatternAutomationSupport patternSupport;

    public MeUpgradeRecipeMachineRuntime(TileEntityMekanism tile) {
        this.tile = tile;
        // A machine that decides its upgrades itself owns its container; any other takes what its
        // profile supports.
        this.upgrades = new MeUpgradeContainer(tile instanceof MeUpgradeStateOwner owner ? owner : new MeUpgradeStateOwner() {
            @Override
            public boolean supportsUpgrade(MeUpgradeType type) {
                MeUpgradeMachineProfile<?> profile = profile();
                return profile != null && profile.supports(type);
            }
        });
        // A pattern automation host gets MekEnergistics's pattern support attached.
        this.patternSupport = tile instanceof IMePatternAutomationHost ? new MePatternAutomationSupport(tile) : null;
    }

    public static synchronized MeUpgradeRecipeMachineRuntime of(TileEntityMekanism tile) {
        return RUNTIMES.computeIfAbsent(tile, MeUpgradeRecipeMachineRuntime::new);
    }

    public MeUpgradeMachineProfile<?> profile() {
        return MePatternAutomationProfiles.forTile(tile);
    }

    public MeUpgradeContainer upgrades() {
        return upgrades;
    }

    /** The ME pattern support of a pattern automation host; null for any other machine. */
    public MePatternAutomationSupport patternSupport() {
        return patternSupport;
    }
}
