// Stand-in for MekEnergistics's IMePatternAutomationHost: only the members this mod calls.
package com.beipuo.mekenergistics.api.upgrade;

public interface IMePatternAutomationHost {
}
