// Stand-in for MekEnergistics's MePatternWindowOverlay: only the members this mod calls.
package com.beipuo.mekenergistics.client.overlay;

public class MePatternWindowOverlay {
}
