// Stand-in for MekEnergistics's MeUpgradeMachineProfile: only the members this mod calls.
package com.beipuo.mekenergistics.upgrade;

public class MeUpgradeMachineProfile<T> {
}
