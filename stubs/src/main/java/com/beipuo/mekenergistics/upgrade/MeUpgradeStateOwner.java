// Stand-in for MekEnergistics's MeUpgradeStateOwner: only the members this mod calls.
package com.beipuo.mekenergistics.upgrade;

public interface MeUpgradeStateOwner {
}
