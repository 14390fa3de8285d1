/*
 * Covers per-channel essence transfer from an essence condenser through two basic pipes into a
 * Hephaestus forge processor, and the elite pipe item's tooltip. In the transfer test, only the
 * first pipe's west side is set to PULL, so the condenser is drained and the forge is fed from the
 * far end. Essence goes into channels 0 and 2 only, so the empty channels 1 and 3 show that
 * nothing crosses between channels. The tooltip test checks text only.
 */
package com.example.mekanismmagic.pipes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.arsnouveau.MagicSourcePipeBlockEntity;
import com.example.mekanismmagic.integration.forbiddenarcanus.EssenceCondenserBlockEntity;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRegistries;
import com.example.mekanismmagic.integration.forbiddenarcanus.HephaestusForgeProcessorBlockEntity;

import host.ExampleHost;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.Action;
import mekanism.common.lib.transmitter.ConnectionType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class MagicPipeEssenceTest {
    private final ExampleHost host = ExampleHost.start();

    @Test
    void essenceMovesPerChannelFromCondenserToForge() {
        BlockPos origin = new BlockPos(60, 10, 0);
        EssenceCondenserBlockEntity condenser = (EssenceCondenserBlockEntity) host.place(
                ForbiddenArcanusRegistries.ESSENCE_CONDENSER_BLOCK.get(), origin);
        MagicSourcePipeBlockEntity first = (MagicSourcePipeBlockEntity) host.place(MagicSourcePipeTest.pipe("basic"), origin.offset(1, 0, 0));
        host.place(MagicSourcePipeTest.pipe("basic"), origin.offset(2, 0, 0));
        HephaestusForgeProcessorBlockEntity forge = (HephaestusForgeProcessorBlockEntity) host.place(
                ForbiddenArcanusRegistries.HEPHAESTUS_FORGE_PROCESSOR_BLOCK.get(), origin.offset(3, 0, 0));
        first.getTransmitter().setConnectionTypeRaw(Direction.WEST, ConnectionType.PULL);
        // This tick runs before any essence is stored, so the next single tick is the first one
        // that has anything to move.
        host.tick(1);
        // Channel 0 gets 150 and channel 2 gets 120; channels 1 and 3 stay at zero for the final
        // cross-channel check.
        condenser.refundExtractedEssence(0, 150, Action.EXECUTE);
        condenser.refundExtractedEssence(2, 120, Action.EXECUTE);
        host.tick(1);
        // The basic tier moves at most 100 a tick, on one channel at a time.
        assertEquals(100, 150 - condenser.getStoredEssence(0));
        // Channel 2 keeps all 120 because the single tick spent the 100 on channel 0, leaving 50
        // there.
        assertEquals(120, condenser.getStoredEssence(2));
        // The 270 in all, moved at no more than 100 a tick, takes at least three ticks, so twenty
        // leaves room for the trip through both pipes.
        host.tick(20);
        assertEquals(0, condenser.getStoredEssence(0) + condenser.getStoredEssence(2));
        assertEquals(150, forge.getStoredEssence(0));
        assertEquals(120, forge.getStoredEssence(2));
        assertEquals(0, forge.getStoredEssence(1) + forge.getStoredEssence(3));
        for (int x = 0; x <= 3; x++) host.level().removeBlock(origin.offset(x, 0, 0), false);
    }

    @Test
    void pipeItemTooltipListsEveryResourceOfTheTier() {
        List<Component> tooltip = new ArrayList<>();
        // The hover text is built with null context, flag and tooltip flag, so the item's tooltip
        // code must not need them here.
        MagicSourcePipeTest.pipe("elite").asItem().appendHoverText(null, null, tooltip, null);
        List<String> keys = tooltip.stream().map(line -> line.getString()).toList();
        // Matching is by substring, so an untranslated key still matches, since getString then
        // returns the key itself; on failure the message prints every line.
        assertTrue(keys.stream().anyMatch(key -> key.contains("essence_pull_rate")), keys.toString());
        assertTrue(keys.stream().anyMatch(key -> key.contains("aura_capacity")), keys.toString());
    }
}
