// Stand-in for MekEnergistics's AbstractMeAeSupport: only the members this mod calls.
package com.beipuo.mekenergistics.blockentity.support;

public class AbstractMeAeSupport {
}
