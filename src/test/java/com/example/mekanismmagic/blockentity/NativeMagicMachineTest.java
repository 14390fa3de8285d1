/*
 * Tests the native magic machine base through TestMachines.BookMachine. It covers the recipe loop
 * with its energy and progress, the warnings when the loop stalls, slot automation rules and side
 * mapping, save and load, tier-upgrade data, and the guard on persistent input slots. Each test
 * places fresh machines and drives them with host ticks.
 */
package com.example.mekanismmagic.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;

import host.ExampleHost;

import java.util.List;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.RelativeSide;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.upgrade.IUpgradeData;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class NativeMagicMachineTest {
    private final ExampleHost host = ExampleHost.start();

    /**
     * Places a machine and inserts 1,000 energy from outside, the capacity TestMachines gives it,
     * so four-tick crafts at 10 per tick never run short of energy.
     */
    private static TestMachines.BookMachine poweredMachine() {
        TestMachines.BookMachine machine = TestMachines.place();
        machine.getEnergyContainer().insert(1000, Action.EXECUTE, AutomationType.EXTERNAL);
        return machine;
    }

    @Test
    void theRecipeLoopTurnsInputsIntoOutputOverTheRecipeTicks() {
        TestMachines.BookMachine machine = poweredMachine();
        // One craft takes two of the five books. Trace: ticks 1 to 3 raise progress to 3 with
        // nothing output. Tick 4 completes the 4-tick recipe, leaves 3 books, spends 4 × 10 = 40
        // energy and resets progress to 0.
        machine.inputSlot.insertItem(new ItemStack(Items.BOOK, 5), Action.EXECUTE, AutomationType.EXTERNAL);
        host.tick(3);
        assertEquals(3, machine.getProgress());
        assertTrue(machine.getNativeOutputSlot().isEmpty());
        host.tick(1);
        assertTrue(machine.getNativeOutputSlot().getStack().is(Items.ENCHANTED_BOOK));
        assertEquals(3, machine.inputSlot.getCount());
        assertEquals(1000 - 4 * 10, machine.getEnergyContainer().getEnergy());
        assertEquals(0, machine.getProgress());
        assertTrue(machine.getActive());
        // The enchanted book does not stack, so the next craft waits for output space.
        host.tick(8);
        // Unchanged counts after 8 more ticks show no books were consumed.
        assertEquals(3, machine.inputSlot.getCount());
        assertEquals(1, machine.getNativeOutputSlot().getCount());
    }

    @Test
    void withoutEnergyOrRecipeTheMachineWaitsAndWarns() {
        // Unpowered, the two books still make a valid recipe, so the energy warning shows and
        // progress stays at 0.
        TestMachines.BookMachine machine = TestMachines.place();
        machine.inputSlot.insertItem(new ItemStack(Items.BOOK, 2), Action.EXECUTE, AutomationType.EXTERNAL);
        host.tick(2);
        assertTrue(machine.hasNotEnoughEnergyWarning());
        assertEquals(0, machine.getProgress());
        assertFalse(machine.getActive());
        // One book still counts as input, but findRecipe needs two in one slot, so the
        // input-does-not-produce-output warning shows.
        machine.inputSlot.setStack(new ItemStack(Items.BOOK, 1));
        host.tick(1);
        assertTrue(machine.hasInputDoesntProduceOutputWarning());
    }

    @Test
    void slotsFollowTheirAutomationRulesAndSides() {
        TestMachines.BookMachine machine = poweredMachine();
        ItemStack books = new ItemStack(Items.BOOK, 70);
        // Of 70 books the slot takes 64 and returns the other 6.
        assertEquals(6, machine.inputSlot.insertItem(books, Action.EXECUTE, AutomationType.EXTERNAL).getCount());
        // External automation cannot take from an input or put into the output. It cannot take the
        // catalyst either, which only a MANUAL extract may remove.
        assertTrue(machine.inputSlot.extractItem(1, Action.SIMULATE, AutomationType.EXTERNAL).isEmpty());
        assertFalse(machine.getNativeOutputSlot().insertItem(new ItemStack(Items.BOOK), Action.SIMULATE,
                AutomationType.EXTERNAL).isEmpty());
        assertTrue(machine.catalyst.extractItem(1, Action.SIMULATE, AutomationType.EXTERNAL).isEmpty());

        // Sides are relative to the facing: left exposes both input slots, right the output, and
        // front nothing.
        Direction left = RelativeSide.LEFT.getDirection(machine.getDirection());
        Direction right = RelativeSide.RIGHT.getDirection(machine.getDirection());
        Direction front = RelativeSide.FRONT.getDirection(machine.getDirection());
        assertEquals(List.of(machine.inputSlot, machine.secondInput), machine.getInventorySlots(left));
        assertEquals(List.of(machine.getNativeOutputSlot()), machine.getInventorySlots(right));
        assertEquals(List.of(), machine.getInventorySlots(front));
        // Logical slot 17 resolves to the catalyst registered in TestMachines.
        assertSame(machine.catalyst, machine.getLogicalSlot(17));
    }

    @Test
    void savedMachinesComeBackWithSlotsProgressAndEnergy() {
        TestMachines.BookMachine machine = poweredMachine();
        machine.inputSlot.insertItem(new ItemStack(Items.BOOK, 9), Action.EXECUTE, AutomationType.EXTERNAL);
        machine.catalyst.setStack(new ItemStack(Items.AMETHYST_SHARD, 3));
        // Two ticks leave progress at 2, short of the 4-tick craft, so all 9 books are still in
        // the input when the machine is saved.
        host.tick(2);
        CompoundTag saved = machine.saveWithFullMetadata(host.level().registryAccess());

        TestMachines.BookMachine loaded = TestMachines.place();
        // Loaded into a separate machine, the tag restores input, catalyst, progress and energy.
        loaded.loadWithComponents(saved, host.level().registryAccess());
        assertEquals(9, loaded.inputSlot.getCount());
        assertTrue(loaded.catalyst.getStack().is(Items.AMETHYST_SHARD));
        assertEquals(2, loaded.getProgress());
        assertEquals(machine.getEnergyContainer().getEnergy(), loaded.getEnergyContainer().getEnergy());
    }

    @Test
    void aTierUpgradeCarriesMachineAndAeStateIntoTheNextMachine() {
        TestMachines.BookMachine machine = poweredMachine();
        machine.inputSlot.insertItem(new ItemStack(Items.BOOK, 4), Action.EXECUTE, AutomationType.EXTERNAL);
        CompoundTag settings = new CompoundTag();
        settings.putBoolean("magic_native_ae_supply_enabled", false);
        // Supply off with only AURA in the input mask, both different from the defaults.
        settings.putInt("magic_native_ae_input_mask", MachineAeResourceHooks.AURA);
        MachineAeResourceHooks.load(machine, settings, host.level().registryAccess());
        // One tick sets progress to 1 before the upgrade data is taken.
        host.tick(1);

        IUpgradeData data = machine.getUpgradeData(host.level().registryAccess());
        TestMachines.BookMachine next = TestMachines.place();
        // Applying the same data twice still gives 4 books and progress 1, so a repeated parse
        // replaces state instead of adding to it.
        next.parseUpgradeData(host.level().registryAccess(), data);
        next.parseUpgradeData(host.level().registryAccess(), data);

        assertEquals(4, next.inputSlot.getCount());
        assertEquals(1, next.getProgress());
        assertEquals(machine.getEnergyContainer().getEnergy(), next.getEnergyContainer().getEnergy());
        CompoundTag carried = new CompoundTag();
        MachineAeResourceHooks.save(next, carried, host.level().registryAccess());
        assertFalse(carried.getBoolean("magic_native_ae_supply_enabled"));
        assertEquals(MachineAeResourceHooks.AURA, carried.getInt("magic_native_ae_input_mask"));
    }

    @Test
    void persistentSlotsOnlyTakeWritesThatKeepTheirItem() {
        TestMachines.BookMachine machine = TestMachines.place();
        IInventorySlot catalyst = machine.catalyst;
        // An empty catalyst slot accepts any item. Once it holds a book, only more books or
        // emptying it are allowed, and a different item is refused.
        assertTrue(PersistentInputMutationGuard.permits(catalyst, new ItemStack(Items.BOOK)));
        catalyst.setStack(new ItemStack(Items.BOOK));
        assertTrue(PersistentInputMutationGuard.permits(catalyst, new ItemStack(Items.BOOK, 5)));
        assertTrue(PersistentInputMutationGuard.permits(catalyst, ItemStack.EMPTY));
        assertFalse(PersistentInputMutationGuard.permits(catalyst, new ItemStack(Items.ENDER_EYE)));
        // The same ender eye is refused for the input slot as well.
        assertFalse(PersistentInputMutationGuard.permits(machine.inputSlot, new ItemStack(Items.ENDER_EYE)));
    }
}
