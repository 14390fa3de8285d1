// Stand-in for MekEnergistics's MeUpgradeType: only the members this mod calls.
package com.beipuo.mekenergistics.upgrade;

/** The ME upgrades a machine can hold: the ME interface and pattern automation. */
public enum MeUpgradeType {
    INTERFACE, PATTERN
}
