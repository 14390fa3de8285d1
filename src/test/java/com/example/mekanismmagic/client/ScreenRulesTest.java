/*
 * Unit tests for three static screen rules, called directly with no host: compact number text for
 * machine readouts, the side-configuration page that opens first, and clamping of the settings
 * window inside the viewport.
 */
package com.example.mekanismmagic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.mekanismmagic.client.gui.GuiMachineReadout;
import com.example.mekanismmagic.client.gui.GuiMachineSettingsWindow;
import com.example.mekanismmagic.client.gui.SideConfigDefaultPage;

import java.util.List;

import mekanism.common.lib.transmitter.TransmissionType;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ScreenRulesTest {
    @Test
    void readoutsShortenLargeNumbers() {
        // 9_999 stays as plain digits, and larger values get one decimal place plus k or M.
        // 999_999 becomes "1.0M", so rounding can push a value up into the next suffix, and
        // 1_250_000 rounds its half up to "1.3M".
        assertEquals(List.of("250", "9999", "12.3k", "1.3M", "1.0M"),
                List.of(GuiMachineReadout.compact(250), GuiMachineReadout.compact(9_999), GuiMachineReadout.compact(12_345),
                        GuiMachineReadout.compact(1_250_000), GuiMachineReadout.compact(999_999)));
    }

    @Test
    void onlyTheModsBlocksOpenTheSideWindowOnTheItemPage() {
        List<TransmissionType> both = List.of(TransmissionType.ENERGY, TransmissionType.ITEM);
        ResourceLocation own = ResourceLocation.fromNamespaceAndPath("mekanism_magic", "tree_ritual_processor");
        // A mekanism_magic block offering both types opens on ITEM instead of the ENERGY default.
        // With only ENERGY offered, the default stays. A block from the mekanism namespace keeps
        // the default even when items are offered.
        assertEquals(TransmissionType.ITEM, SideConfigDefaultPage.select(own, both, TransmissionType.ENERGY));
        assertEquals(TransmissionType.ENERGY, SideConfigDefaultPage.select(own, List.of(TransmissionType.ENERGY),
                TransmissionType.ENERGY));
        assertEquals(TransmissionType.ENERGY, SideConfigDefaultPage.select(
                ResourceLocation.fromNamespaceAndPath("mekanism", "crusher"), both, TransmissionType.ENERGY));
    }

    @Test
    void theSettingsWindowStaysInsideTheViewport() {
        // A window wider than the room left still keeps its leading edge 6 pixels in.
        assertEquals(List.of(-94, 38, -94), List.of(GuiMachineSettingsWindow.clampedRelativePosition(-200, 100, 176, 320),
                GuiMachineSettingsWindow.clampedRelativePosition(50, 100, 176, 320),
                GuiMachineSettingsWindow.clampedRelativePosition(0, 100, 500, 320)));
    }
}
