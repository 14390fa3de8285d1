// Stand-in for Mekanism's SyncableDouble: only the members this mod calls.
package mekanism.common.inventory.container.sync;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

public class SyncableDouble implements ISyncableData {
    private final DoubleSupplier getter;
    private final DoubleConsumer setter;

    protected SyncableDouble(DoubleSupplier getter, DoubleConsumer setter) {
        this.getter = getter;
        this.setter = setter;
    }

    public static SyncableDouble create(DoubleSupplier getter, DoubleConsumer setter) {
        return new SyncableDouble(getter, setter);
    }

    @Override
    public Object read() {
        return getter.getAsDouble();
    }

    @Override
    public void receive(Object value) {
        setter.accept((Double) value);
    }
}
