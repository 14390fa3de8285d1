// Stand-in for MekEnergistics's MeUpgradeContainer: only the members this mod calls.
package com.beipuo.mekenergistics.upgrade;

import java.util.EnumMap;
import java.util.Map;

/** The ME upgrades installed in one machine. */
public class MeUpgradeContainer {
    private final MeUpgradeStateOwner owner;
    private final Map<MeUpgradeType, Integer> installed = new EnumMap<>(MeUpgradeType.class);

    public MeUpgradeContainer(MeUpgradeStateOwner owner) {
        this.owner = owner;
    }

    public MeUpgradeConflictPolicy.Result canInstall(MeUpgradeType type, int amount) {
        if (!owner.supportsUpgrade(type)) {
            return MeUpgradeConflictPolicy.Result.unsupported();
        }
        return MeUpgradeConflictPolicy.check(installed, type, amount);
    }

    public boolean install(MeUpgradeType type, int amount) {
        if (!canInstall(type, amount).accepted()) {
            return false;
        }
        installed.merge(type, amount, Integer::sum);
        return true;
    }

    public boolean has(MeUpgradeType type) {
        return installed.getOrDefault(type, 0) > 0;
    }
}
