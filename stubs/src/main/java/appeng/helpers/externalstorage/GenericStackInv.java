// Stand-in for AE2's GenericStackInv: only the members this mod calls. Each slot holds up to 64
// units of one key; config modes hold no real amounts.
package appeng.helpers.externalstorage;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import org.jetbrains.annotations.Nullable;

public class GenericStackInv implements GenericInternalInventory {
    public enum Mode {
        CONFIG_TYPES,
        STORAGE
    }

    private final GenericStack[] stacks;
    private final Runnable listener;
    private final Mode mode;
    private int batchDepth;
    private boolean changedInBatch;

    public GenericStackInv(@Nullable Runnable listener, Mode mode, int size) {
        this.listener = listener;
        this.mode = mode;
        this.stacks = new GenericStack[size];
    }

    public Mode getMode() {
        return mode;
    }

    @Nullable
    public GenericStack getStack(int slot) {
        return stacks[slot];
    }

    public void setStack(int slot, @Nullable GenericStack stack) {
        stacks[slot] = stack == null || stack.amount() <= 0 && mode == Mode.STORAGE ? null : stack;
        changed();
    }

    @Override
    public int size() {
        return stacks.length;
    }

    @Override
    public AEKey getKey(int slot) {
        return stacks[slot] == null ? null : stacks[slot].what();
    }

    @Override
    public long getAmount(int slot) {
        return stacks[slot] == null ? 0 : stacks[slot].amount();
    }

    @Override
    public long getMaxAmount(AEKey key) {
        return 64L * key.getAmountPerUnit();
    }

    @Override
    public boolean isAllowedIn(int slot, AEKey what) {
        return slot >= 0 && slot < stacks.length && what != null;
    }

    @Override
    public long insert(int slot, AEKey what, long amount, Actionable mode) {
        AEKey current = getKey(slot);
        if (this.mode != Mode.STORAGE || amount <= 0 || !isAllowedIn(slot, what)
                || current != null && !current.equals(what)) {
            return 0;
        }
        long inserted = Math.min(amount, getMaxAmount(what) - getAmount(slot));
        if (inserted > 0 && mode == Actionable.MODULATE) {
            setStack(slot, new GenericStack(what, getAmount(slot) + inserted));
        }
        return Math.max(0, inserted);
    }

    @Override
    public long extract(int slot, AEKey what, long amount, Actionable mode) {
        if (this.mode != Mode.STORAGE || amount <= 0 || what == null || !what.equals(getKey(slot))) {
            return 0;
        }
        long extracted = Math.min(amount, getAmount(slot));
        if (extracted > 0 && mode == Actionable.MODULATE) {
            setStack(slot, new GenericStack(what, getAmount(slot) - extracted));
        }
        return extracted;
    }

    @Override
    public void beginBatch() {
        // Batches nest here by depth, and an endBatch without a matching beginBatch just drives
        // the count below zero; AE2's GenericStackInv allows one batch at a time and fails its
        // state check on a nested or unmatched call.
        batchDepth++;
    }

    @Override
    public void endBatch() {
        if (--batchDepth == 0 && changedInBatch) {
            changedInBatch = false;
            notifyListener();
        }
    }

    private void changed() {
        if (batchDepth > 0) {
            changedInBatch = true;
        } else {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.run();
        }
    }
}
