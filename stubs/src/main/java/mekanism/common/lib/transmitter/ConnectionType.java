// Stand-in for Mekanism's ConnectionType: only the members this mod calls.
package mekanism.common.lib.transmitter;

public class ConnectionType {
}
