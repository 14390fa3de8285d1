/*
 * The mekanismMagic$ prefix is the usual way mixin-added methods avoid clashing with the slot
 * class's own members.
 */
package com.example.mekanismmagic.container;

/**
 * Mixed into Mekanism's inventory container slot: moves a retained slot into the docked panel,
 * hides it, and puts it back where the menu placed it.
 */
public interface RetainedSlotAccess {
    void mekanismMagic$positionRetainedSlot(int x, int y, boolean visible);

    void mekanismMagic$restoreRetainedSlot();

    void mekanismMagic$setRetainedVisible(boolean visible);
}
