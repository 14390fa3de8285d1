/*
 * Decides whether a Mekanism machine may hold a given MekEnergistics upgrade type, with one rule
 * for tiles that implement this mod's automation interface and another for all other tiles.
 */
package com.example.mekanismmagic.integration.mekenergistics;

import com.beipuo.mekenergistics.upgrade.MePatternAutomationProfiles;
import com.beipuo.mekenergistics.upgrade.MeUpgradeMachineProfile;
import com.beipuo.mekenergistics.upgrade.MeUpgradeType;
import com.example.mekanismmagic.api.IMekanismMagicAutomation;

import mekanism.common.tile.base.TileEntityMekanism;

/**
 * The one rule for which MekEnergistics upgrades a machine may hold, shared by the upgrade
 * container, the recipe-machine runtime and the altar factories' pattern host.
 */
public final class MekEnergisticsUpgradeEligibility {
    private MekEnergisticsUpgradeEligibility() {
    }

    public static boolean allows(TileEntityMekanism tile, MeUpgradeType type) {
        if (!(tile instanceof IMekanismMagicAutomation automation)) {
            // Other machines keep MekEnergistics' own rule: what their machine profile supports.
            MeUpgradeMachineProfile<?> profile = MePatternAutomationProfiles.forTile(tile);
            // A machine with no profile takes no upgrade at all.
            return profile != null && profile.supports(type);
        }
        // This mod's machines reach the network through their own AE node, so they take only the
        // pattern upgrade, and only where they run patterns.
        return type == MeUpgradeType.PATTERN && automation.mekanismMagicSupportsPatternAutomation();
    }
}
