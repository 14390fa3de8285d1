// Stand-in for Mekanism's ConnectionType: only the members this mod calls.
package mekanism.common.lib.transmitter;

/** How a transmitter side connects: both ways, only out, only in, or not at all. */
public enum ConnectionType {
    NORMAL,
    PUSH,
    PULL,
    NONE;

    /** The mode after this one, in the order a configurator click steps through them. */
    public ConnectionType getNext() {
        return values()[(ordinal() + 1) % values().length];
    }
}
