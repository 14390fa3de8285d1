// Stand-in for Minecraft's Slot: a menu slot at a fixed screen position.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public abstract class Slot {
    public final int x;
    public final int y;

    /** The container and its slot index are not kept: the stand-in's slots read their own stacks. */
    protected Slot(Container container, int slot, int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Abstract here; Minecraft's Slot reads the stack from its container.
     */
    public abstract ItemStack getItem();

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public boolean isActive() {
        return true;
    }
}
