// Stand-in for Mekanism's SyncableBoolean: only the members this mod calls.
package mekanism.common.inventory.container.sync;

import java.util.function.BooleanSupplier;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

public class SyncableBoolean implements ISyncableData {
    private final BooleanSupplier getter;
    private final BooleanConsumer setter;

    protected SyncableBoolean(BooleanSupplier getter, BooleanConsumer setter) {
        this.getter = getter;
        this.setter = setter;
    }

    public static SyncableBoolean create(BooleanSupplier getter, BooleanConsumer setter) {
        return new SyncableBoolean(getter, setter);
    }

    @Override
    public Object read() {
        return getter.getAsBoolean();
    }

    @Override
    public void receive(Object value) {
        setter.accept((boolean) (Boolean) value);
    }
}
