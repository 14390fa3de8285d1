// Stand-in for MekEnergistics's MePatternAutomationProfiles: only the members this mod calls.
package com.beipuo.mekenergistics.upgrade;

public class MePatternAutomationProfiles {
}
