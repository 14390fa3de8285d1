// Stand-in for Mekanism's SyncableLong: only the members this mod calls.
package mekanism.common.inventory.container.sync;

import java.util.function.LongConsumer;
import java.util.function.LongSupplier;

public class SyncableLong implements ISyncableData {
    private final LongSupplier getter;
    private final LongConsumer setter;

    protected SyncableLong(LongSupplier getter, LongConsumer setter) {
        this.getter = getter;
        this.setter = setter;
    }

    public static SyncableLong create(LongSupplier getter, LongConsumer setter) {
        return new SyncableLong(getter, setter);
    }

    @Override
    public Object read() {
        return getter.getAsLong();
    }

    @Override
    public void receive(Object value) {
        setter.accept((Long) value);
    }
}
