// Stand-in for AE2's ConfigMenuInventory: only the members this mod calls. It shows a generic
// inventory as item slots of a menu: an item placed in a slot stands for its key.
package appeng.util;

import appeng.api.stacks.GenericStack;
import appeng.helpers.externalstorage.GenericStackInv;

import net.minecraft.world.item.ItemStack;

public class ConfigMenuInventory {
    private final GenericStackInv delegate;

    public ConfigMenuInventory(GenericStackInv delegate) {
        this.delegate = delegate;
    }

    public GenericStackInv getDelegate() {
        return delegate;
    }

    public boolean isItemValid(int slot, ItemStack stack) {
        // A filled container stays its own item key here. AE2 turns it into its contents where the
        // inventory accepts that kind of key.
        GenericStack converted = GenericStack.fromItemStack(stack);
        return converted != null && delegate.isAllowedIn(slot, converted.what());
    }

    public void setItemDirect(int slot, ItemStack stack) {
        delegate.setStack(slot, GenericStack.fromItemStack(stack));
    }
}
