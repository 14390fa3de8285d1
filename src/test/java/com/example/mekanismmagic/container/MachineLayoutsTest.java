/*
 * Pins the pixel geometry that machine screens and menus share. It covers fixed panel anchors,
 * docked slot grids, frame bounds and arrow boxes, and the retained-slot profiles keyed by machine
 * id. Each assertion calls a static layout method with a fixed width, index or count and compares
 * the result with literal numbers, so a change to any layout constant shows up here. The only
 * block entity is the one TestMachines.place builds.
 */
package com.example.mekanismmagic.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.blockentity.TestMachines;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The geometry screens and menus read. */
class MachineLayoutsTest {
    @Test
    void panelsAnchorTheInventoryAndKeepBoxesApart() {
        // The inventory position depends on the panel width: a 193-wide panel moves it from x 8 to
        // x 16.
        assertEquals(8, MachinePanelLayout.inventoryX(176));
        assertEquals(16, MachinePanelLayout.inventoryX(193));
        assertEquals(95, MachinePanelLayout.inventoryY(176));
        assertEquals(82, MachinePanelLayout.inventoryLabelY(176));
        assertEquals(50, MachinePanelLayout.forgeAuxiliaryX(5));
        assertEquals(62, MachinePanelLayout.forgeAuxiliaryY(4));
        // An index past the last auxiliary position throws IndexOutOfBoundsException instead of
        // returning a position.
        assertThrows(IndexOutOfBoundsException.class, () -> MachinePanelLayout.forgeAuxiliaryX(8));
        // Condenser banks 0 and 1 must not share any pixels.
        assertFalse(MachinePanelLayout.essenceCondenserBank(0).overlaps(MachinePanelLayout.essenceCondenserBank(1)));
    }

    @Test
    void dockedGridsCentreShortRowsAndRejectBadCounts() {
        DockedPanelLayout chalk = DockedPanelLayout.CHALK;
        assertEquals(225, chalk.x());
        assertEquals(80, chalk.width());
        assertEquals(96, chalk.height());
        DockedPanelLayout six = DockedPanelLayout.grid(176, 0, 6);
        // In a six-slot grid, slot 5 of 6 sits 41 pixels in from the panel's left edge, which is
        // where the short last row is centred.
        assertEquals(six.x() + 41, six.slotX(5, 6));
        assertTrue(six.isGridSlot(six.slotX(5, 6), six.slotY(5, 6), 6));
        // The right edge x + width counts as outside, so contains treats bounds as half-open.
        assertFalse(six.contains(six.x() + six.width(), six.y()));
        // Both a 17-slot grid and the given constructor arguments throw IllegalArgumentException
        // instead of building a layout.
        assertThrows(IllegalArgumentException.class, () -> DockedPanelLayout.grid(176, 0, 17));
        assertThrows(IllegalArgumentException.class, () -> new DockedPanelLayout(0, 0, 4, 40, 16));
    }

    @Test
    void framesAndArrowsGrowAroundTheContent() {
        MachinePanelLayout.Box outer = MachineFrameLayout.outerBounds(10, 20, 176, 166);
        // The frame grows by 3 on every side: 10,20 becomes 7,17, and 176×166 becomes 182×172.
        assertEquals(new MachinePanelLayout.Box(7, 17, 182, 172), outer);
        assertTrue(MachineFrameLayout.containsFrame(7, 17, 10, 20, 176, 166));
        // 7 + 182 = 189, so x 189 is just past the frame's exclusive right edge.
        assertFalse(MachineFrameLayout.containsFrame(189, 17, 10, 20, 176, 166));
        // A tab to the left of the content moves 3 further left (-26 to -29), and a tab at the
        // right edge moves 3 further right (176 to 179).
        assertEquals(-29, MachineFrameLayout.sideTabX(-26, 176));
        assertEquals(179, MachineFrameLayout.sideTabX(176, 176));
        assertEquals(new MachinePanelLayout.Box(44, 36, 8, 17), MachineArrowLayout.factoryDown(44));
    }

    @Test
    void retainedSlotsResolveByLogicalIndexOnlyForTheModsMachines() {
        // clibano_processor retains only logical slot 11. An unknown id gives an empty list
        // instead of throwing.
        assertEquals(List.of(11), RetainedSlotProfiles.specs("clibano_processor").stream()
                .map(RetainedSlotProfiles.Spec::logicalSlot).toList());
        assertEquals("gui.mekanism_magic.retained.wither_roses",
                RetainedSlotProfiles.specs("offering_processor").getFirst().tooltipKey());
        assertTrue(RetainedSlotProfiles.specs("unknown").isEmpty());
        assertTrue(RetainedSlotProfiles.entries(TestMachines.place()).isEmpty(), "other namespaces retain nothing");

        RetainedModuleLayout module = RetainedModuleLayout.of(176, 2, false);
        // The retained module panel docks one GAP to the right of a 176-wide screen.
        assertEquals(176 + DockedPanelLayout.GAP, module.panelX());
        assertTrue(module.contains(module.slotX(1), module.slotY(1)));
        RetainedModuleLayout belowDictionary = RetainedModuleLayout.of(210, 1, true);
        // With the last argument true, the panel starts at or below the bottom edge of the
        // DICTIONARY dock.
        assertTrue(belowDictionary.panelY() >= DockedPanelLayout.DICTIONARY.y() + DockedPanelLayout.DICTIONARY.height());
    }
}
