/*
 * Adds remembered-position and hidden state to Mekanism's InventoryContainerSlot through
 * RetainedSlotAccess. Moving a slot writes its final x and y through SlotPositionAccessor. Only
 * the first move after a restore records where the menu put the slot, so any number of moves
 * followed by one restore always returns it there. The hidden flag is changed by positioning, by
 * setRetainedVisible, and is cleared by restore; isActive reads it.
 */
package com.example.mekanismmagic.mixin;

import com.example.mekanismmagic.container.RetainedSlotAccess;

import mekanism.common.inventory.container.slot.InventoryContainerSlot;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Lets screens move a Mekanism menu slot into a docked panel, hide it there, and put it back where
 * the menu placed it. remap is false because the target is a Mekanism class.
 */
@Mixin(value = InventoryContainerSlot.class, remap = false)
public abstract class InventoryContainerSlotRetainedMixin extends Slot implements RetainedSlotAccess {
    /**
     * True from the first move until the next restore. While it is true, the two fields below hold
     * the menu's own position.
     */
    @Unique
    private boolean mekanismMagic$moved;
    @Unique
    private int mekanismMagic$originalX;
    @Unique
    private int mekanismMagic$originalY;
    /**
     * When this is true, isActive returns false.
     */
    @Unique
    private boolean mekanismMagic$hidden;

    /**
     * This constructor exists only so the class compiles against Slot's constructor. A mixin's
     * constructor is not merged into the target class.
     */
    private InventoryContainerSlotRetainedMixin(int x, int y) {
        super(null, 0, x, y);
    }

    @Override
    public void mekanismMagic$positionRetainedSlot(int x, int y, boolean visible) {
        // Only the first move records the menu's position, so moving again still restores it.
        if (!mekanismMagic$moved) {
            // x and y are read from Slot's fields before the accessor overwrites them.
            mekanismMagic$originalX = this.x;
            mekanismMagic$originalY = this.y;
            mekanismMagic$moved = true;
        }
        ((SlotPositionAccessor) this).mekanismMagic$setX(x);
        ((SlotPositionAccessor) this).mekanismMagic$setY(y);
        // Every move also sets visibility, so a caller that moves a slot must say whether it is
        // shown.
        mekanismMagic$hidden = !visible;
    }

    @Override
    public void mekanismMagic$restoreRetainedSlot() {
        // A restore with no earlier move leaves the position alone but still unhides the slot.
        if (mekanismMagic$moved) {
            ((SlotPositionAccessor) this).mekanismMagic$setX(mekanismMagic$originalX);
            ((SlotPositionAccessor) this).mekanismMagic$setY(mekanismMagic$originalY);
            mekanismMagic$moved = false;
        }
        mekanismMagic$hidden = false;
    }

    @Override
    public void mekanismMagic$setRetainedVisible(boolean visible) {
        // Changes only visibility. The position and the remembered original stay as they are.
        mekanismMagic$hidden = !visible;
    }

    /** A hidden slot is neither drawn nor clicked. */
    @Override
    public boolean isActive() {
        // super.isActive() is still checked, so a slot that is inactive for other reasons stays
        // inactive when unhidden.
        return !mekanismMagic$hidden && super.isActive();
    }
}
