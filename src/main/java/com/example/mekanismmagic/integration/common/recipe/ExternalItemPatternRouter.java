/*
 * Moves one pattern's item inputs into an external machine's exposed slots, either completely or
 * not at all. It first checks the host's state, asks the host to split the inputs into slot
 * groups, and confirms the groups hold exactly the requested items. It then checks that each group
 * uses only permitted slots that no other group uses. Amounts per slot come from simulated
 * insertions, and the real insertions run only after every group has a plan; a shortfall or
 * exception restores each touched slot to its earlier stack.
 */
package com.example.mekanismmagic.integration.common.recipe;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.inventory.IInventorySlot;

import net.minecraft.world.item.ItemStack;

/**
 * Pushes one pattern's item inputs into the exposed slots of an external inventory as a single transaction.
 */
public final class ExternalItemPatternRouter {
    private ExternalItemPatternRouter() {
    }

    public static boolean push(IMekanismMagicAutomation host,
            List<IInventorySlot> exposedSlots,
            List<IMekanismMagicAutomation.PatternStack> inputs,
            List<IMekanismMagicAutomation.PatternStack> outputs) {
        // Any missing or empty argument ends the push with no change.
        if (host == null || inputs == null || inputs.isEmpty() || outputs == null || outputs.isEmpty() || exposedSlots == null || exposedSlots.isEmpty()) {
            return false;
        }
        // Unless the host runs grouped parallel inputs, the push is refused while it is busy or
        // while any pattern input or output slot still holds something.
        if (!host.mekanismMagicGroupParallelItemInputs() && (host.mekanismMagicIsBusy()
                || host.mekanismMagicPatternInputs().stream().anyMatch(slot -> !slot.isEmpty())
                || host.mekanismMagicPatternOutputs().stream().anyMatch(slot -> !slot.isEmpty()))) {
            return false;
        }
        var groups = host.mekanismMagicPlanExternalItemInputs(inputs, outputs);
        // Covers both an Optional with no plan and a plan with no groups.
        if (groups.isEmpty() || groups.get().isEmpty()) {
            return false;
        }
        List<IMekanismMagicAutomation.PatternStack> groupedInputs = groups.get().stream().flatMap(group -> group.inputs().stream()).toList();
        // Guards against the host's grouping dropping, adding or changing any requested item or
        // amount.
        if (!sameRequests(inputs, groupedInputs)) {
            return false;
        }

        // Identity sets compare slots by reference, so two separate slots that compare equal both
        // stay usable.
        Set<IInventorySlot> allowed = Collections.newSetFromMap(new IdentityHashMap<>());
        allowed.addAll(exposedSlots);
        allowed.removeAll(host.mekanismMagicManualOnlySlots());
        allowed.removeAll(host.mekanismMagicPersistentInputs());

        Set<IInventorySlot> usedPorts = Collections.newSetFromMap(new IdentityHashMap<>());
        List<Insertion> insertions = new ArrayList<>();
        for (var group : groups.get()) {
            if (group.inputs().isEmpty()) {
                continue;
            }
            // Every slot in a group must be exposed and neither manual-only nor persistent, and a
            // group with no slots fails.
            if (group.slots().isEmpty() || !allowed.containsAll(group.slots())) {
                return false;
            }
            for (IInventorySlot slot : group.slots()) {
                // A slot may serve only one group, so a second claim on it fails the push.
                if (!usedPorts.add(slot)) {
                    return false;
                }
            }
            Optional<List<Insertion>> planned = plan(group);
            if (planned.isEmpty()) {
                return false;
            }
            insertions.addAll(planned.get());
        }

        return execute(insertions);
    }

    private static Optional<List<Insertion>> plan(IMekanismMagicAutomation.ItemInputGroup group) {
        // Spreads each ingredient over the group's slots, bounded by what each slot accepts in simulation.
        Map<Integer, Long> requests = new LinkedHashMap<>();
        for (int index = 0; index < group.inputs().size(); index++) {
            IMekanismMagicAutomation.PatternStack input = group.inputs().get(index);
            if (input == null || input.stack().isEmpty() || input.amount() <= 0L || input.amount() > Integer.MAX_VALUE) {
                return Optional.empty();
            }
            // Keys are list positions, so two entries of the same item stay separate requests.
            requests.put(index, input.amount());
        }

        // For a slot and ingredient, simulates inserting the already planned amount plus the new
        // request and returns only the extra that fits. With 10 planned, 54 requested and 20 left
        // over, it gives 64 − 20 − 10 = 34; it is never negative, and totals past int range give
        // 0.
        return BoundedRequestRouter.plan(requests, group.slots(), (slot, index, planned, requested) -> {
            long total = planned + requested;
            if (total > Integer.MAX_VALUE) {
                return 0L;
            }
            ItemStack offered = group.inputs().get(index).stack().copyWithCount((int) total);
            ItemStack remainder = slot.insertItem(offered, Action.SIMULATE, AutomationType.EXTERNAL);
            return Math.max(0L, total - remainder.getCount() - planned);
        }).map(plan -> plan.stream()
                .map(allocation -> new Insertion(allocation.port(),
                        group.inputs().get(allocation.key()).stack(),
                        Math.toIntExact(allocation.amount())))
                .toList());
    }

    /**
     * An empty plan counts as failure.
     */
    private static boolean execute(List<Insertion> insertions) {
        if (insertions.isEmpty()) {
            return false;
        }
        Map<IInventorySlot, ItemStack> before = new IdentityHashMap<>();
        // putIfAbsent keeps the first snapshot, which is the slot's state before any insertion
        // into it.
        insertions.forEach(insertion -> before.putIfAbsent(insertion.slot(), insertion.slot().getStack().copy()));
        try {
            for (Insertion insertion : insertions) {
                ItemStack remainder = insertion.slot().insertItem(
                        insertion.stack().copyWithCount(insertion.amount()), Action.EXECUTE, AutomationType.EXTERNAL);
                if (!remainder.isEmpty()) {
                    // One partial insertion rolls back every touched slot, including those already
                    // filled.
                    before.forEach(IInventorySlot::setStack);
                    return false;
                }
            }
            return true;
        } catch (RuntimeException | Error error) {
            before.forEach(IInventorySlot::setStack);
            throw error;
        }
    }

    /**
     * Compares the two lists as multisets of item-plus-components, summing amounts over matching
     * entries. Expected 32 of an item against two actual entries of 16 each uses both up and
     * passes. Any actual entry left above zero, null or negative fails.
     */
    private static boolean sameRequests(List<IMekanismMagicAutomation.PatternStack> expected,
            List<IMekanismMagicAutomation.PatternStack> actual) {
        List<IMekanismMagicAutomation.PatternStack> remaining = new ArrayList<>(actual);
        for (IMekanismMagicAutomation.PatternStack input : expected) {
            if (input == null || input.stack().isEmpty() || input.amount() <= 0L || input.amount() > Integer.MAX_VALUE) {
                return false;
            }
            long amount = input.amount();
            for (int index = 0; index < remaining.size() && amount > 0L; index++) {
                IMekanismMagicAutomation.PatternStack candidate = remaining.get(index);
                if (candidate != null && candidate.amount() > 0L && ItemStack.isSameItemSameComponents(input.stack(), candidate.stack())) {
                    long taken = Math.min(amount, candidate.amount());
                    amount -= taken;
                    remaining.set(index, new IMekanismMagicAutomation.PatternStack(candidate.stack(), candidate.amount() - taken));
                }
            }
            if (amount != 0L) {
                return false;
            }
        }
        return remaining.stream().allMatch(request -> request != null && request.amount() == 0L);
    }

    private record Insertion(IInventorySlot slot, ItemStack stack, int amount) {
    }
}
