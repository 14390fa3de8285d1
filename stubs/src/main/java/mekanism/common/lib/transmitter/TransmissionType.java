// Stand-in for Mekanism's TransmissionType: only the members this mod calls.
package mekanism.common.lib.transmitter;

/** What a machine side or a transmitter carries. */
public enum TransmissionType {
    ENERGY,
    FLUID,
    /**
     * Mekanism's enum has more constants, such as HEAT, which this stub lacks.
     */
    ITEM
}
