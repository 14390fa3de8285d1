// Stand-in for MekEnergistics's MeUpgradeContainer: only the members this mod calls.
package com.beipuo.mekenergistics.upgrade;

public class MeUpgradeContainer {
}
