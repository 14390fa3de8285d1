/*
 * Runs the single altar processor in the host. The first test has a recipe that waits until aura
 * is stored, then uses up one input, the aura and energy. The second has a catalyst that adds a
 * second matching recipe, which the menu's next-recipe button selects. placeProcessor is also used
 * by the migration test and gives each processor a fresh position and 100 000 energy.
 */
package com.example.mekanismmagic.naturesaura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorContainer;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import host.ExampleHost;

import mekanism.api.Action;
import mekanism.api.AutomationType;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class NatureAltarProcessorTest {
    private final ExampleHost host = ExampleHost.start();

    static NatureAltarProcessorBlockEntity placeProcessor() {
        NatureAltarProcessorBlockEntity processor = (NatureAltarProcessorBlockEntity) ExampleHost.start().place(
                NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.get(), NaTestContent.nextPos());
        // 100 000 energy is well above the 500 that one ore_to_gem run uses in the first test.
        processor.getEnergyContainer().insert(100_000L, Action.EXECUTE, AutomationType.INTERNAL);
        return processor;
    }

    @Test
    void anAltarRecipeWaitsForAuraThenTurnsItsInputIntoTheOutput() {
        NatureAltarProcessorBlockEntity processor = placeProcessor();
        processor.getLogicalSlot(0).insertItem(new ItemStack(NaTestContent.ORE, 2), Action.EXECUTE,
                AutomationType.EXTERNAL);
        host.tick(3);
        // With 2 ore and no aura, 3 ticks leave the processor flagged for aura, with progress
        // still at 0.
        assertTrue(processor.hasNotEnoughAura());
        assertEquals(0, processor.getProgress());

        // storeAura returns the 1 000 it took, exactly ore_to_gem's aura cost.
        assertEquals(1_000, processor.getAuraContainer(Direction.NORTH).storeAura(1_000, false));
        host.tick(10);
        assertFalse(processor.hasNotEnoughAura());
        assertTrue(processor.getNativeOutputSlot().getStack().is(NaTestContent.GEM));
        assertEquals(1, processor.getLogicalSlot(0).getCount());
        assertEquals(0, processor.getStoredAura());
        // 10 of time at 50 each uses 500, leaving 99 500.
        assertEquals(100_000L - 10 * 50, processor.getEnergyContainer().getEnergy());
    }

    @Test
    void aCatalystOpensASecondRecipeAndTheChoiceButtonPicksAmongTheMatches() {
        NatureAltarProcessorBlockEntity processor = placeProcessor();
        processor.getLogicalSlot(17).insertItem(new ItemStack(NaTestContent.CATALYST), Action.EXECUTE,
                AutomationType.EXTERNAL);
        processor.getLogicalSlot(0).insertItem(new ItemStack(NaTestContent.ORE), Action.EXECUTE,
                AutomationType.EXTERNAL);
        host.tick(1);
        // With its catalyst present the dust recipe is the default; the gem recipe is the other choice.
        assertEquals(2, processor.getMatchingRecipeCount());
        assertTrue(processor.getSelectedRecipeOutput().is(NaTestContent.DUST));

        ServerPlayer player = NaTestContent.playerAt(processor.getBlockPos());
        NatureAltarProcessorContainer menu = new NatureAltarProcessorContainer(1, player.getInventory(), processor);
        // This menu is made the player's open menu before the click, as it would be with the
        // screen open.
        player.containerMenu = menu;
        assertTrue(menu.clickMenuButton(player, NatureAltarProcessorContainer.SELECT_NEXT_RECIPE));
        // One press moves from the default DUST to the other match, GEM.
        assertTrue(processor.getSelectedRecipeOutput().is(NaTestContent.GEM));
        processor.getAuraContainer(Direction.NORTH).storeAura(1_000, false);
        host.tick(11);
        assertTrue(processor.getNativeOutputSlot().getStack().is(NaTestContent.GEM));
        // ore_to_gem has no catalyst, and after the gem run the catalyst is still in its slot.
        assertTrue(processor.getCatalystStack().is(NaTestContent.CATALYST));
    }
}
