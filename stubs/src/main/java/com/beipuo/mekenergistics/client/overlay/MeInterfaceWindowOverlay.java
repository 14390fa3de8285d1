// Stand-in for MekEnergistics's MeInterfaceWindowOverlay: only the members this mod calls.
package com.beipuo.mekenergistics.client.overlay;

public class MeInterfaceWindowOverlay {
}
