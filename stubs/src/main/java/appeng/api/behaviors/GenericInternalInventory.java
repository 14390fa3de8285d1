// Stand-in for AE2's GenericInternalInventory: only the members this mod calls.
package appeng.api.behaviors;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;

import org.jetbrains.annotations.Nullable;

/** Slots holding one key each (an interface's storage), exposed to neighbours. */
public interface GenericInternalInventory {
    int size();

    @Nullable
    AEKey getKey(int slot);

    long getAmount(int slot);

    long getMaxAmount(AEKey key);

    boolean isAllowedIn(int slot, AEKey what);

    long insert(int slot, AEKey what, long amount, Actionable mode);

    long extract(int slot, AEKey what, long amount, Actionable mode);

    void beginBatch();

    void endBatch();
}
