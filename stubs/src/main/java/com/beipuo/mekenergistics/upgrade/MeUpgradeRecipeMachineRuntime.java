// Stand-in for MekEnergistics's MeUpgradeRecipeMachineRuntime: only the members this mod calls.
package com.beipuo.mekenergistics.upgrade;

public class MeUpgradeRecipeMachineRuntime {
}
