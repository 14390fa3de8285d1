// Stand-in for MekEnergistics's MeUpgradeStateOwner: only the members this mod calls.
package com.beipuo.mekenergistics.upgrade;

/** The machine side of an upgrade container: which upgrade types it takes. */
public interface MeUpgradeStateOwner {
    boolean supportsUpgrade(MeUpgradeType type);
}
