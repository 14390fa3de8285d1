// Stand-in for Mekanism's SyncableItemStack: only the members this mod calls.
package mekanism.common.inventory.container.sync;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

public class SyncableItemStack implements ISyncableData {
    private final Supplier<ItemStack> getter;
    private final Consumer<ItemStack> setter;

    protected SyncableItemStack(Supplier<ItemStack> getter, Consumer<ItemStack> setter) {
        this.getter = getter;
        this.setter = setter;
    }

    public static SyncableItemStack create(Supplier<ItemStack> getter, Consumer<ItemStack> setter) {
        return new SyncableItemStack(getter, setter);
    }

    @Override
    public Object read() {
        return getter.get().copy();
    }

    @Override
    public void receive(Object value) {
        setter.accept((ItemStack) value);
    }
}
