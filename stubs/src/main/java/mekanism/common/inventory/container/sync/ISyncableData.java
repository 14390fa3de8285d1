// Stand-in for Mekanism's ISyncableData: one value a menu copies from the server tile to the client.
package mekanism.common.inventory.container.sync;

public interface ISyncableData {
    /** Reads the value on the server side. */
    Object read();

    /** Applies a value received on the client side. */
    void receive(Object value);
}
