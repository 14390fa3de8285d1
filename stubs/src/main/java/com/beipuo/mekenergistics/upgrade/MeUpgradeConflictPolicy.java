// Stand-in for MekEnergistics's MeUpgradeConflictPolicy: only the members this mod calls.
package com.beipuo.mekenergistics.upgrade;

public class MeUpgradeConflictPolicy {
    public static class Result {
    }
}
