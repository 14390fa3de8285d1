/*
 * Tests ExternalItemPatternRouter.push and the two planners it builds on. push puts a pattern's
 * inputs into a machine's exposed input slots all or nothing. BoundedRequestRouter spreads keyed
 * amounts over ports through a per-slot acceptor. BoundedSlotMatcher assigns rows of a
 * compatibility matrix to slots within their capacities. TestMachines.place gives a fresh machine
 * per test, whose logical slots 0 and 1 take inputs.
 */
package com.example.mekanismmagic.integration.common.recipe;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.api.IMekanismMagicAutomation.PatternStack;
import com.example.mekanismmagic.blockentity.NativeMagicMachineBlockEntity;
import com.example.mekanismmagic.blockentity.TestMachines;

import java.util.List;
import java.util.Map;

import mekanism.api.inventory.IInventorySlot;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ExternalItemPatternRouterTest {
    /**
     * The output pattern is the same for every push; only the inputs vary.
     */
    private static final List<PatternStack> OUTPUT = List.of(new PatternStack(new ItemStack(Items.ENCHANTED_BOOK), 1));

    @Test
    void aPatternPushSpreadsItsInputsOverTheExposedInputSlots() {
        NativeMagicMachineBlockEntity machine = TestMachines.place();
        // 100 books split into a full stack of 64 in slot 0 and 36 in slot 1; slot 17 gets
        // nothing, although it is in getInventorySlots(null).
        assertTrue(ExternalItemPatternRouter.push(machine, machine.getInventorySlots(null),
                List.of(new PatternStack(new ItemStack(Items.BOOK), 100)), OUTPUT));
        assertEquals(64, machine.getLogicalSlot(0).getCount());
        assertEquals(36, machine.getLogicalSlot(1).getCount());
        assertTrue(machine.getLogicalSlot(17).isEmpty(), "kept slots are never fed");
    }

    @Test
    void aPushThatDoesNotFitChangesNothing() {
        NativeMagicMachineBlockEntity machine = TestMachines.place();
        // 129 books exceed the 128 that two slots of 64 hold, so the push is refused. The second
        // push fails on the ender eye even though its two books would fit. Neither leaves anything
        // behind.
        assertFalse(ExternalItemPatternRouter.push(machine, machine.getInventorySlots(null),
                List.of(new PatternStack(new ItemStack(Items.BOOK), 129)), OUTPUT));
        assertFalse(ExternalItemPatternRouter.push(machine, machine.getInventorySlots(null),
                List.of(new PatternStack(new ItemStack(Items.BOOK), 2), new PatternStack(new ItemStack(Items.ENDER_EYE), 1)),
                OUTPUT));
        assertTrue(machine.getLogicalSlot(0).isEmpty());
        assertTrue(machine.getLogicalSlot(1).isEmpty());
        // Only exposed slots count: without the second input slot, 100 books do not fit.
        assertFalse(ExternalItemPatternRouter.push(machine, List.of(machine.getLogicalSlot(0)),
                List.of(new PatternStack(new ItemStack(Items.BOOK), 100)), OUTPUT));
        assertTrue(machine.getLogicalSlot(0).isEmpty());
    }

    @Test
    void aBusyOrFilledMachineTakesNoPattern() {
        NativeMagicMachineBlockEntity machine = TestMachines.place();
        // A single book already sitting in slot 1 makes push refuse even a pattern that would fit,
        // and that book count stays 1.
        machine.getLogicalSlot(1).setStack(new ItemStack(Items.BOOK));
        assertFalse(ExternalItemPatternRouter.push(machine, machine.getInventorySlots(null),
                List.of(new PatternStack(new ItemStack(Items.BOOK), 2)), OUTPUT));
        assertEquals(1, machine.getLogicalSlot(1).getCount());
    }

    @Test
    void eachRequestKeepsItsOwnPortsAndMustBeMetInFull() {
        NativeMagicMachineBlockEntity machine = TestMachines.place();
        List<IInventorySlot> ports = List.of(machine.getLogicalSlot(0), machine.getLogicalSlot(1));
        // Allows up to 64 per slot, minus what is already planned on that slot.
        BoundedRequestRouter.Acceptor upTo64 = (slot, key, planned, requested) -> Math.min(requested, 64 - planned);
        // One key asking for 10 gives one allocation of 10.
        var plan = BoundedRequestRouter.plan(Map.of(0, 10L), ports, upTo64).orElseThrow();
        assertEquals(1, plan.size());
        assertEquals(10L, plan.getFirst().amount());
        // Key 1 wants 70, more than one port's 64, so it would need both ports, but key 0 already
        // holds one. No plan results. LinkedHashMap fixes the request order.
        var two = BoundedRequestRouter.plan(new java.util.LinkedHashMap<>(Map.of(0, 10L, 1, 70L)), ports, upTo64);
        assertTrue(two.isEmpty(), "the second key cannot share the first key's port");
    }

    @Test
    void bothOrdersOfTheRequestsGetAPlanWhenOnlyOnePortTakesTheSecondKey() {
        NativeMagicMachineBlockEntity machine = TestMachines.place();
        List<IInventorySlot> ports = List.of(machine.getLogicalSlot(0), machine.getLogicalSlot(1));
        // Slot 1 refuses every key but 0, so key 1 can only use slot 0 and key 0 must take slot 1.
        BoundedRequestRouter.Acceptor onlyKey0OnSecond = (slot, key, planned, requested) ->
                slot == ports.get(1) && key != 0 ? 0L : Math.min(requested, 64 - planned);
        for (List<Integer> order : List.of(List.of(0, 1), List.of(1, 0))) {
            Map<Integer, Long> requests = new java.util.LinkedHashMap<>();
            order.forEach(key -> requests.put(key, 10L));
            var plan = BoundedRequestRouter.plan(requests, ports, onlyKey0OnSecond).orElseThrow();
            // The plan comes out as key 1 then key 0 in both request orders. So when key 0 is
            // asked first, placing it on the first port it accepts cannot be final.
            assertEquals(List.of(1, 0), plan.stream().map(BoundedRequestRouter.Allocation::key).toList());
        }
    }

    @Test
    void slotMatchingMovesEarlierRowsToMakeRoom() {
        // Row 0 fits slots 0 and 1, row 1 only slot 0, and each slot holds one. Row 0 is moved to
        // slot 1 so row 1 can take slot 0, giving ingredientSlots {1, 0} and slotUse {1, 1}.
        boolean[][] compatible = {{true, true}, {true, false}};
        var assignment = BoundedSlotMatcher.assign(compatible, new int[]{1, 1}).orElseThrow();
        assertArrayEquals(new int[]{1, 0}, assignment.ingredientSlots());
        assertArrayEquals(new int[]{1, 1}, assignment.slotUse());
        // Two rows with one slot of capacity 1 find no match; with capacity 2, match returns the
        // per-slot use {2}.
        assertTrue(BoundedSlotMatcher.match(new boolean[][]{{true}, {true}}, new int[]{1}).isEmpty());
        assertArrayEquals(new int[]{2}, BoundedSlotMatcher.match(new boolean[][]{{true}, {true}}, new int[]{2}).orElseThrow());
    }
}
