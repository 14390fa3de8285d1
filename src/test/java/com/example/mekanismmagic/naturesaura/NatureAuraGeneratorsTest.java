/*
 * Tests three aura machines by placing each in the host world, feeding it energy or items through
 * Mekanism's container and slot calls, advancing whole ticks and then reading stored aura,
 * remaining energy and slot contents. The converter test places its receiving neighbour only after
 * the first tick, so aura leaves the converter only once something sits on a face. The field
 * interface test writes aura straight into a chunk spot and reads the radius-20 total to see
 * absorption and then release. Each test uses its own z coordinate.
 */
package com.example.mekanismmagic.naturesaura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.naturesaura.AuraFieldInterfaceBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.AuraFuelGeneratorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.FeAuraConverterBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import de.ellpeck.naturesaura.api.aura.chunk.IAuraChunk;
import de.ellpeck.naturesaura.blocks.ModBlocks;

import host.ExampleHost;

import mekanism.api.Action;
import mekanism.api.AutomationType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/**
 * JUnit builds a new instance for every test method, so start() runs once per test.
 */
class NatureAuraGeneratorsTest {
    private final ExampleHost host = ExampleHost.start();

    @Test
    void theConverterTurnsEnergyIntoAuraAndPushesItToItsNeighbour() {
        BlockPos pos = new BlockPos(0, 64, 200);
        FeAuraConverterBlockEntity converter = (FeAuraConverterBlockEntity) host.place(
                NaturesAuraRegistries.FE_AURA_CONVERTER_BLOCK.get(), pos);
        // 250 aura a tick at 20 FE (2.5 J each) per aura costs 12,500 J.
        converter.getEnergyContainer().insert(30_000L, Action.EXECUTE, AutomationType.INTERNAL);
        host.tick(1);
        assertEquals(250, converter.getStoredAura());
        // The 30,000 J inserted, less 12,500 J for the first 250 aura, leaves 17,500 J.
        assertEquals(17_500L, converter.getEnergyContainer().getEnergy());

        NatureAltarProcessorBlockEntity neighbour = (NatureAltarProcessorBlockEntity) host.place(
                NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.get(), pos.relative(Direction.UP));
        host.tick(1);
        // The second 250 is made, then everything stored moves out through the open face.
        assertEquals(500, neighbour.getStoredAura());
        assertEquals(0, converter.getStoredAura());
        // Two full batches have used 25,000 J of the 30,000, so this tick starts with 5,000 J.
        host.tick(1);
        // 5,000 J left cannot pay 250 aura; the converter makes what it can afford.
        assertEquals(100, converter.getLastGeneratedAura());
        // Staying under 12,500 J shows that no full 250-aura batch was paid for on this tick.
        assertTrue(converter.getEnergyContainer().getEnergy() < 12_500L);
    }

    @Test
    void theFuelGeneratorBurnsCatalogFuelIntoAuraAndRefusesOtherItems() {
        AuraFuelGeneratorBlockEntity generator = (AuraFuelGeneratorBlockEntity) host.place(
                NaturesAuraRegistries.AURA_FUEL_GENERATOR_BLOCK.get(), new BlockPos(0, 64, 210));
        ItemStack book = new ItemStack(Items.BOOK);
        // insertItem returns the remainder, so getting the whole book back means the slot accepted
        // nothing.
        assertEquals(book, generator.getLogicalSlot(0).insertItem(book, Action.EXECUTE, AutomationType.EXTERNAL));
        // An end flower burns only beside an eye of ender, and leaves a dead bush.
        generator.getLogicalSlot(0).insertItem(new ItemStack(ModBlocks.END_FLOWER), Action.EXECUTE, AutomationType.EXTERNAL);
        host.tick(1);
        // With the flower alone nothing burns, so no aura is made on this tick.
        assertEquals(0, generator.getStoredAura());
        generator.getLogicalSlot(1).insertItem(new ItemStack(Items.ENDER_EYE), Action.EXECUTE, AutomationType.EXTERNAL);
        // Once the eye arrives, both catalog conditions hold and burning begins.
        host.tick(2);
        assertEquals(2_000, generator.getStoredAura());
        // The 2,000 stored and the 498,000 still to come add up to 500,000 aura for the one
        // flower.
        assertEquals(498_000L, generator.getRemainingFuelAura());
        // Both the flower and the eye leave their slots when the burn starts.
        assertTrue(generator.getLogicalSlot(0).isEmpty() && generator.getLogicalSlot(1).isEmpty());
        assertTrue(generator.getNativeOutputSlot().getStack().is(Items.DEAD_BUSH));
    }

    @Test
    void theFieldInterfaceAbsorbsFromTheRichestSpotAndReleasesWhereAuraIsLow() {
        BlockPos pos = new BlockPos(0, 64, 300);
        BlockPos spot = pos.offset(5, 0, 0);
        // The spot lies five blocks east, well inside the radius 20 that is read below.
        IAuraChunk.getAuraChunk(host.level(), spot).storeAura(spot, 100_000, false, false);
        AuraFieldInterfaceBlockEntity field = (AuraFieldInterfaceBlockEntity) host.place(
                NaturesAuraRegistries.AURA_FIELD_INTERFACE_BLOCK.get(), pos);
        // 4,000,000 J is far more than the 250,000 J that one exchange costs.
        field.getEnergyContainer().insert(4_000_000L, Action.EXECUTE, AutomationType.INTERNAL);
        // 21 ticks are enough for exactly one exchange, according to the numbers checked below.
        host.tick(21);
        // One exchange moves up to 5,000 aura at 20 FE (50 J) per aura.
        assertEquals(5_000, field.getStoredAura());
        // The radius-20 total is 5,000 below the 1,100,000 read after release, which is the amount
        // absorbed.
        assertEquals(1_095_000, IAuraChunk.getAuraInArea(host.level(), pos, 20));
        // 5,000 aura at 50 J each costs 250,000 J.
        assertEquals(4_000_000L - 250_000L, field.getEnergyContainer().getEnergy());

        // Cycling the mode moves the interface from absorbing to RELEASE, as the next assertion
        // confirms.
        field.cycleFieldMode();
        assertEquals(AuraFieldInterfaceBlockEntity.FieldMode.RELEASE, field.getFieldMode());
        // Another 21 ticks give one more exchange, this time in the releasing direction.
        host.tick(21);
        assertEquals(0, field.getStoredAura());
        // All 5,000 absorbed aura are back in the area, so the total returns to 1,100,000.
        assertEquals(1_100_000, IAuraChunk.getAuraInArea(host.level(), pos, 20));
    }
}
