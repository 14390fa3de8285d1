/*
 * Tests three ritual processors: the tree ritual, the animal spawner and the offering. Each one is
 * placed through a shared helper that also gives it 1,000,000 J, so energy never limits a run. Its
 * input slots are then filled directly with setStack, the host ticks, and the output slots,
 * leftover counts and stored aura are checked against the expected result of one or more rituals.
 */
package com.example.mekanismmagic.naturesaura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.naturesaura.AnimalSpawnerProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;
import com.example.mekanismmagic.integration.naturesaura.OfferingProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.TreeRitualProcessorBlockEntity;

import de.ellpeck.naturesaura.blocks.ModBlocks;

import host.ExampleHost;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class NatureRitualMachinesTest {
    private final ExampleHost host = ExampleHost.start();

    /**
     * T is chosen by the caller's assignment, and a block of the wrong type fails with a
     * ClassCastException at that assignment.
     */
    private <T extends TileEntityMekanism> T place(Block block) {
        @SuppressWarnings("unchecked")
        T tile = (T) host.place(block, NaTestContent.nextPos());
        tile.getEnergyContainer().insert(1_000_000L, Action.EXECUTE, AutomationType.INTERNAL);
        return tile;
    }

    @Test
    void theTreeRitualTurnsMaterialsASaplingAndGoldPowderIntoItsOutput() {
        TreeRitualProcessorBlockEntity ritual = place(NaturesAuraRegistries.TREE_RITUAL_PROCESSOR_BLOCK.get());
        ritual.getLogicalSlot(0).setStack(new ItemStack(NaTestContent.LEAF, 2));
        ritual.getLogicalSlot(1).setStack(new ItemStack(NaTestContent.BARK));
        ritual.getSaplingSlot().setStack(new ItemStack(NaTestContent.SAPLING));
        // Fifteen gold powder is one short of what the ritual needs here.
        ritual.getGoldPowderSlot().setStack(new ItemStack(ModBlocks.GOLD_POWDER, 15));
        host.tick(2);
        assertTrue(ritual.hasMissingGoldPowder());
        // While powder is missing the ritual flags it and its progress stays at zero.
        assertEquals(0, ritual.getProgress());

        // Sixteen powder is enough, so the ritual can run.
        ritual.getGoldPowderSlot().setStack(new ItemStack(ModBlocks.GOLD_POWDER, 16));
        host.tick(11);
        assertTrue(ritual.getNativeOutputSlot().getStack().is(NaTestContent.TOTEM));
        assertTrue(ritual.getLogicalSlot(0).isEmpty() && ritual.getLogicalSlot(1).isEmpty());
        // The ritual uses up every material, the sapling and all the gold powder.
        assertTrue(ritual.getSaplingStack().isEmpty() && ritual.getGoldPowderStack().isEmpty());
    }

    @Test
    void theAnimalSpawnerMakesARitualEggForAnEntityWithoutItsOwnEgg() {
        AnimalSpawnerProcessorBlockEntity spawner = place(NaturesAuraRegistries.ANIMAL_SPAWNER_PROCESSOR_BLOCK.get());
        spawner.getLogicalSlot(0).setStack(new ItemStack(NaTestContent.WHEAT, 2));
        spawner.getLogicalSlot(1).setStack(new ItemStack(NaTestContent.SEED));
        // 2,000 aura enters through the bottom face, and the spawn uses all of it.
        spawner.getAuraContainer(Direction.DOWN).storeAura(2_000, false);
        // Spawning never runs faster than once per 20 ticks; the egg lands a tick after the cycle.
        host.tick(21);
        ItemStack egg = spawner.getNativeOutputSlot().getStack();
        assertTrue(egg.is(NaturesAuraRegistries.ANIMAL_SPAWN_EGG.get()));
        // The egg stores the target entity's id in its ENTITY_DATA component.
        assertEquals("na_test:beast", egg.get(DataComponents.ENTITY_DATA).getUnsafe().getString("id"));
        assertEquals(0, spawner.getStoredAura());
        assertTrue(spawner.getLogicalSlot(0).isEmpty() && spawner.getLogicalSlot(1).isEmpty());
    }

    @Test
    void anOfferingTurnsEveryWholeBatchIntoOutputAndWitherRosesAddDye() {
        OfferingProcessorBlockEntity offering = place(NaturesAuraRegistries.OFFERING_PROCESSOR_BLOCK.get());
        offering.getLogicalSlot(0).setStack(new ItemStack(NaTestContent.OFFER, 7));
        offering.getLogicalSlot(19).setStack(new ItemStack(NaTestContent.START, 2));
        offering.getLogicalSlot(OfferingProcessorBlockEntity.WITHER_ROSE_SLOT)
                .setStack(new ItemStack(Items.WITHER_ROSE, OfferingProcessorBlockEntity.WITHER_ROSES_FOR_BONUS));
        host.tick(20);
        // Two offers make one gift: 7 give three gifts and leave one offer; one start item is used.
        assertEquals(1, offering.getLogicalSlot(0).getCount());
        // Of the two start items one is used, and one is left.
        assertEquals(1, offering.getLogicalSlot(19).getCount());
        // Pending results move out one unit every third tick, the main output first.
        host.tick(40);
        assertTrue(offering.getNativeOutputSlot().getStack().is(NaTestContent.GIFT));
        // All three gifts reach the main output within the 40 ticks.
        assertEquals(3, offering.getNativeOutputSlot().getCount());
        ItemStack dye = offering.getLogicalSlot(OfferingProcessorBlockEntity.BONUS_OUTPUT_SLOT).getStack();
        // The dye count varies, so only its 4 to 8 range is checked, and the stack is printed if
        // the check fails.
        assertTrue(dye.is(Items.BLACK_DYE) && dye.getCount() >= 4 && dye.getCount() <= 8, dye.toString());
    }
}
