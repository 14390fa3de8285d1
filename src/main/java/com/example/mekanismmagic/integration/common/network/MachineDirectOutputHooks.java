/*
 * Chains registered network hooks that can take a machine's output stack. insert hands the stack
 * to each hook in registration order, passing on only what the previous hook left, and gives every
 * hook the same Action.
 */
package com.example.mekanismmagic.integration.common.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mekanism.api.Action;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Lets a network take a machine's output directly, before it lands in the output slot. */
public final class MachineDirectOutputHooks {
    private static final List<Hook> HOOKS = new CopyOnWriteArrayList<>();

    private MachineDirectOutputHooks() {
    }

    @FunctionalInterface
    public interface Hook {
        /** Returns what the network did not take. */
        ItemStack insert(BlockEntity machine, ItemStack stack, Action action);
    }

    public static void register(Hook hook) {
        HOOKS.add(hook);
    }

    /** Offers the stack to each hook in turn; returns the rest. */
    public static ItemStack insert(BlockEntity machine, ItemStack stack, Action action) {
        ItemStack remainder = stack;
        for (Hook hook : HOOKS) {
            // Stops once everything is taken. An empty input reaches no hook and is returned as
            // given; with no hooks the whole stack comes back.
            if (remainder.isEmpty()) {
                break;
            }
            remainder = hook.insert(machine, remainder, action);
        }
        return remainder;
    }
}
