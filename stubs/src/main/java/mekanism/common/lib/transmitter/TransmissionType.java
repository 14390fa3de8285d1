// Stand-in for Mekanism's TransmissionType: only the members this mod calls.
package mekanism.common.lib.transmitter;

public class TransmissionType {
}
