/*
 * Checks that aura travels from a Nature's Aura FE converter through two basic pipes into an altar
 * processor, and that turning the last pipe's east side to NONE stops delivery. The converter's
 * energy container is filled with 1,000,000 through the internal automation type before any tick
 * runs. After the side is disabled, the test reads the last pipe's update tag to show that aura is
 * still held there. All four blocks are removed at the end.
 */
package com.example.mekanismmagic.pipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.arsnouveau.MagicSourcePipeBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.FeAuraConverterBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import host.ExampleHost;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.common.lib.transmitter.ConnectionType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class MagicPipeAuraTest {
    private final ExampleHost host = ExampleHost.start();

    @Test
    void auraMovesAlongPipesBetweenMachinesHonouringSideModes() {
        BlockPos origin = new BlockPos(80, 10, 0);
        FeAuraConverterBlockEntity converter = (FeAuraConverterBlockEntity) host.place(
                NaturesAuraRegistries.FE_AURA_CONVERTER_BLOCK.get(), origin);
        converter.getEnergyContainer().insert(1_000_000L, Action.EXECUTE, AutomationType.INTERNAL);
        host.place(MagicSourcePipeTest.pipe("basic"), origin.offset(1, 0, 0));
        MagicSourcePipeBlockEntity last = (MagicSourcePipeBlockEntity) host.place(MagicSourcePipeTest.pipe("basic"), origin.offset(2, 0, 0));
        NatureAltarProcessorBlockEntity processor = (NatureAltarProcessorBlockEntity) host.place(
                NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.get(), origin.offset(3, 0, 0));
        // Four ticks let the line of converter, two pipes and processor deliver something; only a
        // positive amount is checked, not a rate.
        host.tick(4);
        assertTrue(processor.getStoredAura() > 0);
        // A side set to NONE no longer feeds the machine; the pipes buffer what the converter makes.
        last.getTransmitter().setConnectionTypeRaw(Direction.EAST, ConnectionType.NONE);
        // This snapshot is compared after three more ticks, so equality shows that nothing arrives
        // once the only side facing the processor is NONE.
        int delivered = processor.getStoredAura();
        host.tick(3);
        assertEquals(delivered, processor.getStoredAura());
        // The update tag carries the pipe's stored aura under "magic_pipe_aura", so a positive
        // value means the pipes are still holding aura.
        CompoundTag update = last.getUpdateTag(host.server.registryAccess());
        assertTrue(update.getInt("magic_pipe_aura") > 0);
        for (int x = 0; x <= 3; x++) host.level().removeBlock(origin.offset(x, 0, 0), false);
    }
}
