/*
 * Tests the per-machine AE settings that MachineAeResourceHooks keeps: a master supply switch and
 * a bit mask of enabled inputs. They are read and written as two tag keys through load and save,
 * and the menu button ids change them. Machines come from TestMachines.place, so each test works
 * on its own machines.
 */
package com.example.mekanismmagic.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;

import host.ExampleHost;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Per-machine AE settings: kept per machine, saved and loaded with it; the menu buttons that change them. */
class MachineAeSettingsTest {
    private final ExampleHost host = ExampleHost.start();

    /**
     * Builds a tag with the same two keys that save writes, so load can be fed chosen values
     * directly.
     */
    private CompoundTag settings(boolean enabled, int inputMask) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("magic_native_ae_supply_enabled", enabled);
        tag.putInt("magic_native_ae_input_mask", inputMask);
        return tag;
    }

    @Test
    void settingsArePerMachineAndSurviveSaveAndLoad() {
        TestMachines.BookMachine first = TestMachines.place();
        TestMachines.BookMachine second = TestMachines.place();
        // Only ENERGY and AURA are enabled on the first machine; the second is never loaded here
        // and keeps the defaults.
        MachineAeResourceHooks.load(first, settings(true, MachineAeResourceHooks.ENERGY | MachineAeResourceHooks.AURA),
                host.level().registryAccess());

        assertTrue(MachineAeResourceHooks.isInputEnabled(first, MachineAeResourceHooks.AURA));
        assertFalse(MachineAeResourceHooks.isInputEnabled(first, MachineAeResourceHooks.SOURCE));
        // isInputEnabled answers false when given two flags at once, even though both are enabled
        // on this machine.
        assertFalse(MachineAeResourceHooks.isInputEnabled(first, MachineAeResourceHooks.ENERGY | MachineAeResourceHooks.AURA));
        assertTrue(MachineAeResourceHooks.isInputEnabled(second, MachineAeResourceHooks.SOURCE), "defaults are all on");

        CompoundTag saved = new CompoundTag();
        // Saving the first machine and loading the tag into the second copies the first machine's
        // mask, which turns SOURCE off on the second.
        MachineAeResourceHooks.save(first, saved, host.level().registryAccess());
        MachineAeResourceHooks.load(second, saved, host.level().registryAccess());
        assertFalse(MachineAeResourceHooks.isInputEnabled(second, MachineAeResourceHooks.SOURCE));

        // Bits outside the input mask are dropped; the master switch gates every input.
        MachineAeResourceHooks.load(second, settings(false, -1), host.level().registryAccess());
        assertFalse(MachineAeResourceHooks.isInputEnabled(second, MachineAeResourceHooks.AURA));
        CompoundTag resaved = new CompoundTag();
        MachineAeResourceHooks.save(second, resaved, host.level().registryAccess());
        assertEquals(MachineAeResourceHooks.ALL_INPUT_MASK, resaved.getInt("magic_native_ae_input_mask"));
    }

    @Test
    void menuButtonsMapToSingleSettingsAndAreRefusedOffTheServer() {
        // Each input and output flag has its own button id; ENERGY has no output button, so
        // buttonIdForOutput returns -1.
        assertEquals(9360, MachineAeResourceHooks.buttonIdForInput(MachineAeResourceHooks.ENERGY));
        assertEquals(9376, MachineAeResourceHooks.buttonIdForOutput(MachineAeResourceHooks.OUTPUT_ITEMS));
        assertEquals(-1, MachineAeResourceHooks.buttonIdForOutput(MachineAeResourceHooks.ENERGY));
        assertTrue(MachineAeResourceHooks.isConfigurationButton(MachineAeResourceHooks.OUTPUT_MASTER_BUTTON_ID));
        assertFalse(MachineAeResourceHooks.isConfigurationButton(9352));

        // The machine sits in a level built with true, not in the host's level. There
        // toggleFunction refuses the toggle button and returns false, and the machine stays
        // enabled.
        Level clientLevel = new Level(true, Level.OVERWORLD);
        TestMachines.BookMachine client = TestMachines.TILE.get().create(new BlockPos(2, 200, 0),
                TestMachines.BLOCK.get().defaultBlockState());
        clientLevel.setBlockEntity(client);
        assertFalse(MachineAeResourceHooks.toggleFunction(client, MachineAeResourceHooks.TOGGLE_BUTTON_ID));
        assertTrue(MachineAeResourceHooks.isEnabled(client));
    }
}
