/*
 * Tests two machine controls. First, the Mekanism tier installer turns an altar processor into the
 * basic factory at the same position, and the catalyst, the queued input, the stored aura and the
 * energy all carry over. Second, the converter's aura-type menu button changes the generated aura
 * type only while the converter holds no aura; once aura is stored, the click is refused and the
 * type stays as it was.
 */
package com.example.mekanismmagic.naturesaura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.naturesaura.FeAuraConverterBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.FeAuraConverterContainer;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraGeneratorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;

import host.ExampleHost;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.common.item.ItemTierInstaller;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class NatureMachineControlsTest {
    private final ExampleHost host = ExampleHost.start();

    @Test
    void theProcessorUpgradesIntoTheBasicFactoryKeepingInputCatalystAuraAndEnergy() {
        NatureAltarProcessorBlockEntity processor = NatureAltarProcessorTest.placeProcessor();
        // Slot 17 is the catalyst slot, as the factory's getCatalystStack check below shows.
        processor.getLogicalSlot(17).insertItem(new ItemStack(NaTestContent.CATALYST), Action.EXECUTE, AutomationType.EXTERNAL);
        processor.getLogicalSlot(0).insertItem(new ItemStack(NaTestContent.ORE, 3), Action.EXECUTE, AutomationType.EXTERNAL);
        // Aura enters through the north face's container, which leaves 600 stored before the
        // upgrade.
        processor.getAuraContainer(Direction.NORTH).storeAura(600, false);

        // useOn reports success, and from then on the block entity at the position is a factory.
        assertTrue(new ItemTierInstaller().useOn(host.level(), processor.getBlockPos()));
        NatureAltarFactoryBlockEntity factory = (NatureAltarFactoryBlockEntity) host.level().getBlockEntity(processor.getBlockPos());
        assertEquals(600, factory.getStoredAura());
        assertTrue(factory.getCatalystStack().is(NaTestContent.CATALYST));
        // The three ore land in the first of the factory's pattern input lanes.
        assertTrue(ItemStack.matches(new ItemStack(NaTestContent.ORE, 3), factory.mekanismMagicPatternInputs().getFirst().getStack()));
        // The old processor object is still readable, so its energy is the reference for the
        // factory's.
        assertEquals(processor.getEnergyContainer().getEnergy(), factory.getEnergyContainer().getEnergy());
    }

    @Test
    void theAuraTypeButtonForcesTheConvertersAuraTypeOnlyWhileItHoldsNoAura() {
        BlockPos pos = NaTestContent.nextPos();
        FeAuraConverterBlockEntity converter = (FeAuraConverterBlockEntity) host.place(
                NaturesAuraRegistries.FE_AURA_CONVERTER_BLOCK.get(), pos);
        ServerPlayer player = NaTestContent.playerAt(pos);
        FeAuraConverterContainer menu = new FeAuraConverterContainer(1, player.getInventory(), converter);
        player.containerMenu = menu;
        assertTrue(menu.clickMenuButton(player, NatureAuraGeneratorBlockEntity.CYCLE_AURA_TYPE_BUTTON_ID));
        // Two presses of the button land on the nether type.
        assertTrue(menu.clickMenuButton(player, NatureAuraGeneratorBlockEntity.CYCLE_AURA_TYPE_BUTTON_ID));
        assertSame(NaturesAuraAPI.TYPE_NETHER, converter.getGenerationAuraType());
        converter.getEnergyContainer().insert(30_000L, Action.EXECUTE, AutomationType.INTERNAL);
        // 30,000 J pays for one 250-aura batch on this tick, which leaves aura stored.
        host.tick(1);
        assertEquals(250, converter.getStoredAura());
        // With 250 aura stored the button is refused and returns false, so the nether type stays.
        assertFalse(menu.clickMenuButton(player, NatureAuraGeneratorBlockEntity.CYCLE_AURA_TYPE_BUTTON_ID));
        assertSame(NaturesAuraAPI.TYPE_NETHER, converter.getGenerationAuraType());
    }
}
