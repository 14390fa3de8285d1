// Stand-in for MekEnergistics's MeUpgradeMachineProfile: only the members this mod calls.
package com.beipuo.mekenergistics.upgrade;

import java.util.function.Predicate;

/** What a kind of machine offers MekEnergistics: the upgrade types it takes. */
public class MeUpgradeMachineProfile<T> {
    private final Class<T> machineClass;
    private final Predicate<MeUpgradeType> supported;

    public MeUpgradeMachineProfile(Class<T> machineClass, Predicate<MeUpgradeType> supported) {
        this.machineClass = machineClass;
        this.supported = supported;
    }

    public Class<T> machineClass() {
        return machineClass;
    }

    public boolean supports(MeUpgradeType type) {
        return supported.test(type);
    }
}
