// Stand-in for MekEnergistics's MeUpgradeType: only the members this mod calls.
package com.beipuo.mekenergistics.upgrade;

public class MeUpgradeType {
}
