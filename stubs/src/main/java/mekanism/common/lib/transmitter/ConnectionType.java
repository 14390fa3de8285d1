// Stand-in for Mekanism's ConnectionType: only the members this mod calls.
package mekanism.common.lib.transmitter;

/** How a transmitter side connects: both ways, only out, only in, or not at all. */
public enum ConnectionType {
    NORMAL,
    PUSH,
    PULL,
    NONE
}
