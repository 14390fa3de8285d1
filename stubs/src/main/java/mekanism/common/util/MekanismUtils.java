// Stand-in for Mekanism's MekanismUtils: only the members this mod calls.
package mekanism.common.util;

import mekanism.api.Upgrade;
import mekanism.common.tile.interfaces.IUpgradeTile;

public class MekanismUtils {
    /** How much each full set of an upgrade multiplies speed or divides usage. */
    public static final double UPGRADE_MULTIPLIER = 10;

    /** Installed count over the maximum (0 without the upgrade component). */
    public static double fractionUpgrades(IUpgradeTile tile, Upgrade upgrade) {
        if (tile.getComponent() == null || !tile.getComponent().supports(upgrade)) {
            return 0;
        }
        return (double) tile.getComponent().getUpgrades(upgrade) / upgrade.getMax();
    }

    /** Speed upgrades shorten the duration. */
    public static int getTicks(IUpgradeTile tile, int def) {
        return (int) (def * Math.pow(UPGRADE_MULTIPLIER, -fractionUpgrades(tile, Upgrade.SPEED)));
    }

    /** Speed upgrades raise the usage, energy upgrades lower it. */
    public static long getEnergyPerTick(IUpgradeTile tile, long def) {
        return (long) (def * Math.pow(UPGRADE_MULTIPLIER,
                2 * fractionUpgrades(tile, Upgrade.SPEED) - fractionUpgrades(tile, Upgrade.ENERGY)));
    }
}
