// Stand-in for Mekanism's SyncableInt: only the members this mod calls.
package mekanism.common.inventory.container.sync;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

public class SyncableInt implements ISyncableData {
    private final IntSupplier getter;
    private final IntConsumer setter;

    protected SyncableInt(IntSupplier getter, IntConsumer setter) {
        this.getter = getter;
        this.setter = setter;
    }

    public static SyncableInt create(IntSupplier getter, IntConsumer setter) {
        return new SyncableInt(getter, setter);
    }

    public static SyncableInt create(int[] array, int index) {
        return new SyncableInt(() -> array[index], value -> array[index] = value);
    }

    @Override
    public Object read() {
        return getter.getAsInt();
    }

    @Override
    public void receive(Object value) {
        setter.accept((Integer) value);
    }
}
