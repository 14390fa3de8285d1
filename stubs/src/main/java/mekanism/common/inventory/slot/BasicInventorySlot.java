// Stand-in for Mekanism's BasicInventorySlot: only the members this mod calls.
package mekanism.common.inventory.slot;

import java.util.function.BiPredicate;
import java.util.function.Predicate;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.inventory.container.slot.InventoryContainerSlot;

import net.minecraft.world.item.ItemStack;

/** A slot with a limit, an insert and an extract rule per automation type, and a validator. */
public class BasicInventorySlot implements IInventorySlot {
    public static final int DEFAULT_LIMIT = 64;
    public static final BiPredicate<ItemStack, AutomationType> alwaysTrueBi = (stack, automation) -> true;

    private final BiPredicate<ItemStack, AutomationType> canExtract;
    private final BiPredicate<ItemStack, AutomationType> canInsert;
    private final Predicate<ItemStack> validator;
    private final IContentsListener listener;
    private final int limit;
    private final int x;
    private final int y;
    protected ItemStack current = ItemStack.EMPTY;

    protected BasicInventorySlot(int limit, BiPredicate<ItemStack, AutomationType> canExtract,
            BiPredicate<ItemStack, AutomationType> canInsert, Predicate<ItemStack> validator, IContentsListener listener, int x, int y) {
        this.limit = limit;
        this.canExtract = canExtract;
        this.canInsert = canInsert;
        this.validator = validator;
        this.listener = listener;
        this.x = x;
        this.y = y;
    }

    protected BasicInventorySlot(BiPredicate<ItemStack, AutomationType> canExtract, BiPredicate<ItemStack, AutomationType> canInsert,
            Predicate<ItemStack> validator, IContentsListener listener, int x, int y) {
        this(DEFAULT_LIMIT, canExtract, canInsert, validator, listener, x, y);
    }

    public static BasicInventorySlot at(IContentsListener listener, int x, int y) {
        return at(stack -> true, listener, x, y);
    }

    public static BasicInventorySlot at(Predicate<ItemStack> validator, IContentsListener listener, int x, int y) {
        return new BasicInventorySlot(alwaysTrueBi, alwaysTrueBi, validator, listener, x, y);
    }

    public static BasicInventorySlot at(BiPredicate<ItemStack, AutomationType> canExtract, BiPredicate<ItemStack, AutomationType> canInsert,
            Predicate<ItemStack> validator, IContentsListener listener, int x, int y) {
        return new BasicInventorySlot(canExtract, canInsert, validator, listener, x, y);
    }

    @Override
    public ItemStack getStack() {
        return current;
    }

    @Override
    public void setStack(ItemStack stack) {
        // The validator is skipped here, while Mekanism's setStack checks isItemValid and throws
        // for an invalid stack.
        setStackUnchecked(stack);
    }

    /** Sets the stack without asking the validator. */
    public void setStackUnchecked(ItemStack stack) {
        current = stack.isEmpty() ? ItemStack.EMPTY : stack.copy();
        onContentsChanged();
    }

    @Override
    public int getLimit(ItemStack stack) {
        return stack.isEmpty() ? limit : Math.min(limit, stack.getMaxStackSize());
    }

    @Override
    public boolean isItemValid(ItemStack stack) {
        return validator.test(stack);
    }

    @Override
    public ItemStack insertItem(ItemStack stack, Action action, AutomationType automationType) {
        if (stack.isEmpty() || !isItemValid(stack) || !canInsert.test(stack, automationType)) {
            return stack;
        }
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) {
            return stack;
        }
        int room = getLimit(stack) - current.getCount();
        if (room <= 0) {
            return stack;
        }
        int moved = Math.min(room, stack.getCount());
        if (action.execute()) {
            if (current.isEmpty()) {
                current = stack.copyWithCount(moved);
            } else {
                current.grow(moved);
            }
            onContentsChanged();
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int amount, Action action, AutomationType automationType) {
        if (current.isEmpty() || amount < 1 || !canExtract.test(current, automationType)) {
            return ItemStack.EMPTY;
        }
        int taken = Math.min(amount, current.getCount());
        ItemStack result = current.copyWithCount(taken);
        if (action.execute()) {
            setStackSize(current.getCount() - taken, Action.EXECUTE);
        }
        return result;
    }

    @Override
    public int setStackSize(int amount, Action action) {
        if (current.isEmpty()) {
            return 0;
        }
        if (amount <= 0) {
            if (action.execute()) {
                setEmpty();
            }
            return 0;
        }
        int size = Math.min(amount, getLimit(current));
        if (action.execute() && size != current.getCount()) {
            current.setCount(size);
            onContentsChanged();
        }
        return size;
    }

    @Override
    public InventoryContainerSlot createContainerSlot() {
        return new InventoryContainerSlot(this, x, y);
    }

    @Override
    public void onContentsChanged() {
        if (listener != null) {
            listener.onContentsChanged();
        }
    }
}
