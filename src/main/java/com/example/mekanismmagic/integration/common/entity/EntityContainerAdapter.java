/*
 * Contract for one integration's entity container item: capturedEntity reads what a stack holds
 * and empty removes it. EntityContainerRegistry asks adapters in turn.
 */
package com.example.mekanismmagic.integration.common.entity;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/** Reads the entity an integration's container item holds, and can empty the item. */
public interface EntityContainerAdapter {
    String modId();

    Optional<CapturedEntity> capturedEntity(ItemStack stack);

    /** Removes the held entity from the stack; true only when one was removed. */
    boolean empty(ItemStack stack);
}
