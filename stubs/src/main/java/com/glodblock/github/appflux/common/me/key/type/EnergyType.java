// Stand-in for Applied Flux's EnergyType: only the members this mod reaches (by reflection).
package com.glodblock.github.appflux.common.me.key.type;

/** A kind of energy Applied Flux stores in ME storage. */
public enum EnergyType {
    FE
}
