/*
 * Tests the per-face aura modes NONE, INPUT and OUTPUT. Menu buttons held by a player change each
 * face; a face then moves aura, or exposes an aura container through both the block entity and the
 * level capability, only when its mode allows it. The modes survive a save and load into another
 * machine, and clicks from a player twenty blocks away are refused. The second test shows that
 * input-only faces accept aura but never give it, and that one 5,000-per-tick transfer budget is
 * shared by every face.
 */
package com.example.mekanismmagic.naturesaura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.naturesaura.AuraSideConfigControls;
import com.example.mekanismmagic.integration.naturesaura.FeAuraConverterBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.FeAuraConverterContainer;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraMachineBlockEntity.AuraSideMode;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;

import host.ExampleHost;

import mekanism.api.Action;
import mekanism.api.AutomationType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class NatureAuraSideModesTest {
    private final ExampleHost host = ExampleHost.start();

    @Test
    void sideButtonsChooseWhichFacesMoveAuraAndTheModesAreSaved() {
        BlockPos pos = NaTestContent.nextPos();
        FeAuraConverterBlockEntity converter = (FeAuraConverterBlockEntity) host.place(
                NaturesAuraRegistries.FE_AURA_CONVERTER_BLOCK.get(), pos);
        // 1,000,000 J pays for 80 batches of 250 aura at 12,500 J each, so energy never limits
        // these ticks.
        converter.getEnergyContainer().insert(1_000_000L, Action.EXECUTE, AutomationType.INTERNAL);
        NatureAltarProcessorBlockEntity above = (NatureAltarProcessorBlockEntity) host.place(
                NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.get(), pos.relative(Direction.UP));
        ServerPlayer player = NaTestContent.playerAt(pos);
        FeAuraConverterContainer menu = new FeAuraConverterContainer(1, player.getInventory(), converter);
        // The menu is made the player's open container before any button click goes through it.
        player.containerMenu = menu;

        assertTrue(menu.clickMenuButton(player, AuraSideConfigControls.DISABLE_ALL_BUTTON));
        // Two ticks make two batches of 250, and with every face closed they all stay inside: 500.
        host.tick(2);
        assertEquals(0, above.getStoredAura());
        assertEquals(500, converter.getStoredAura());
        // A closed face yields null both from the block entity and from the world capability
        // lookup.
        assertNull(converter.getAuraContainer(Direction.UP));
        assertNull(host.level().getCapability(NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY,
                pos, Direction.UP));

        // Forward twice on the top face: NONE, then INPUT, then OUTPUT.
        int up = AuraSideConfigControls.FORWARD_BUTTON_START + Direction.UP.ordinal();
        assertTrue(menu.clickMenuButton(player, up));
        assertEquals(AuraSideMode.INPUT, converter.getAuraSideMode(Direction.UP));
        assertTrue(menu.clickMenuButton(player, up));
        // On this tick the 500 already stored plus the 250 just made, 750 in all, leave through
        // the top face.
        host.tick(1);
        assertEquals(750, above.getStoredAura());
        assertEquals(0, converter.getStoredAura());

        CompoundTag saved = converter.saveWithoutMetadata(host.level().registryAccess());
        FeAuraConverterBlockEntity copy = (FeAuraConverterBlockEntity) host.place(
                NaturesAuraRegistries.FE_AURA_CONVERTER_BLOCK.get(), NaTestContent.nextPos());
        // Loading the saved tag into a converter at a new position shows that the modes travel
        // with the data.
        copy.loadWithComponents(saved, host.level().registryAccess());
        assertEquals(AuraSideMode.OUTPUT, copy.getAuraSideMode(Direction.UP));
        // North keeps the NONE set by the disable-all button, since only the top face was changed
        // afterwards.
        assertEquals(AuraSideMode.NONE, copy.getAuraSideMode(Direction.NORTH));

        // A player too far away may not configure the machine.
        player.setPos(pos.getX() + 20, pos.getY(), pos.getZ());
        // The button is refused, and false is returned, once the player is out of range.
        assertFalse(menu.clickMenuButton(player, AuraSideConfigControls.NEXT_ALL_BUTTON));
    }

    @Test
    void facesEnforceTheirModeAndShareOneTransferBudgetPerTick() {
        // The processor comes from the shared helper in NatureAltarProcessorTest.
        NatureAltarProcessorBlockEntity processor = NatureAltarProcessorTest.placeProcessor();
        // Input-only faces accept but never give; the budget of 5,000 a tick spans every face.
        processor.setAuraSideMode(Direction.EAST, AuraSideMode.NONE);
        // A NONE face gives out no container at all.
        assertNull(processor.getAuraContainer(Direction.EAST));
        assertEquals(3_000, processor.getAuraContainer(Direction.NORTH).storeAura(3_000, false));
        // North has already used 3,000 of this tick's 5,000, so south can take only 2,000 of the
        // 3,000 it is offered.
        assertEquals(2_000, processor.getAuraContainer(Direction.SOUTH).storeAura(3_000, false));
        // North is input-only, so draining through it returns 0.
        assertEquals(0, processor.getAuraContainer(Direction.NORTH).drainAura(1_000, false));
        // The new tick restores the budget, and south accepts a further 1,000.
        host.tick(1);
        assertEquals(1_000, processor.getAuraContainer(Direction.SOUTH).storeAura(1_000, false));
        // 3,000 plus 2,000 plus 1,000 make 6,000 stored.
        assertEquals(6_000, processor.getStoredAura());
    }
}
