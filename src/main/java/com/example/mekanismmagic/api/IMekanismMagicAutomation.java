/*
 * Describes a machine to the mod's automation code as a set of lists and flags rather than as its
 * concrete class. Callers read the pattern input and output slot lists to place and collect items,
 * and check busy state and energy. They call mekanismMagicPlanExternalItemInputs to learn how a
 * pattern's inputs map onto slots.
 */
package com.example.mekanismmagic.api;

import java.util.List;
import java.util.Optional;

import mekanism.api.energy.IEnergyContainer;
import mekanism.api.inventory.IInventorySlot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * What pattern automation, the AE resource lanes and the screens see of a machine: its id, the
 * slots patterns fill and empty, the slots kept between crafts, its energy and whether it is busy.
 */
public interface IMekanismMagicAutomation {
    ResourceLocation mekanismMagicMachineId();

    List<IInventorySlot> mekanismMagicPatternInputs();

    List<IInventorySlot> mekanismMagicPatternOutputs();

    /** Slots whose contents stay between crafts (catalysts, enhancers). */
    List<IInventorySlot> mekanismMagicPersistentInputs();

    /** Slots only a player may fill; automation never pushes into them. */
    default List<IInventorySlot> mekanismMagicManualOnlySlots() {
        return List.of();
    }

    /** Whether each pattern input may be spread over several parallel input slots. */
    boolean mekanismMagicGroupParallelItemInputs();

    boolean mekanismMagicSupportsPatternAutomation();

    /**
     * False by default; machines that return true send their products straight into a network
     * instead of leaving them in output slots.
     */
    default boolean mekanismMagicSupportsDirectNetworkOutput() {
        return false;
    }

    /**
     * Read between ticks; implementations answer from their own state, such as progress above zero
     * or the active flag.
     */
    boolean mekanismMagicIsBusy();

    /** May be null for machines without energy. */
    IEnergyContainer mekanismMagicEnergyContainer();

    /**
     * Splits a pattern's inputs into groups, each with the slots it may go into. Empty means the
     * machine cannot take the pattern; the default takes none.
     */
    default Optional<List<ItemInputGroup>> mekanismMagicPlanExternalItemInputs(List<PatternStack> inputs, List<PatternStack> outputs) {
        return Optional.empty();
    }

    /** One stack of a pattern, with its amount (which may exceed a stack size). */
    record PatternStack(ItemStack stack, long amount) {
    }

    /** Pattern inputs and the slots they may be spread over. */
    record ItemInputGroup(List<PatternStack> inputs, List<IInventorySlot> slots) {
    }
}
