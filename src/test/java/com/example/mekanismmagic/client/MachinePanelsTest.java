/*
 * Checks panels docked beside the main screen and the placement of side tabs. On the altar, the
 * catalyst tab shows the two catalyst slots side by side to the right of the screen, clicks there
 * still count as inside, and a second click hides them. On the offering processor, the retained
 * module tab shows the wither rose slot, a slot frame with its hint and a background fill past the
 * right edge. On the aura field interface, inset tabs sit at fixed offsets on either side and the
 * warning tab takes the first free left row. slots maps inventory slots to the menu slots that
 * wrap them.
 */
package com.example.mekanismmagic.client;

import static com.example.mekanismmagic.client.ScreenProbe.all;
import static com.example.mekanismmagic.client.ScreenProbe.click;
import static com.example.mekanismmagic.client.ScreenProbe.one;
import static com.example.mekanismmagic.client.ScreenProbe.open;
import static com.example.mekanismmagic.client.ScreenProbe.render;
import static com.example.mekanismmagic.client.ScreenProbe.tooltip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.container.MachineSidebarLayout;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;
import com.example.mekanismmagic.integration.naturesaura.OfferingProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.client.GuiNatureCatalystTab;

import host.ExampleHost;

import java.util.List;

import mekanism.api.inventory.IInventorySlot;
import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.element.GuiInsetElement;
import mekanism.client.gui.element.slot.GuiSlot;
import mekanism.client.gui.element.tab.GuiInsetToggleElement;
import mekanism.client.gui.element.tab.GuiRedstoneControlTab;
import mekanism.client.gui.element.tab.GuiWarningTab;
import mekanism.common.inventory.container.slot.InventoryContainerSlot;
import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class MachinePanelsTest {
    private final ExampleHost host = ExampleHost.start();

    @Test
    void theCatalystTabDocksTheLibraryPanelWithTheAltarsTwoCatalystSlots() {
        BlockPos pos = new BlockPos(0, 64, 1560);
        GuiMekanism<?> screen = open(host, NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.get(), pos);
        NatureAltarProcessorBlockEntity tile = (NatureAltarProcessorBlockEntity) host.level().getBlockEntity(pos);
        // The first two persistent inputs are the catalysts, and they are turned into their menu
        // slots to check visibility and position.
        List<InventoryContainerSlot> catalysts = slots(screen, tile.mekanismMagicPersistentInputs().subList(0, 2));
        // The catalyst slots stay hidden until the tab is toggled.
        assertFalse(catalysts.getFirst().isActive());

        GuiNatureCatalystTab<?> tab = one(screen, GuiNatureCatalystTab.class);
        click(screen, tab);
        assertTrue(tab.isToggled());
        // Slot positions are read after a render of the screen, the point at which the test
        // expects the docked panel to have placed them.
        render(screen);
        // Both catalyst slots show side by side in the panel docked right of the screen.
        assertTrue(catalysts.stream().allMatch(InventoryContainerSlot::isActive));
        assertEquals(catalysts.getFirst().y, catalysts.get(1).y);
        // The two slots are one 18-pixel slot width apart on the same row.
        assertEquals(18, catalysts.get(1).x - catalysts.getFirst().x);
        // Slot x is relative to the screen's left edge, so a value above the screen width lies in
        // the panel to the right.
        assertTrue(catalysts.getFirst().x > screen.getXSize());
        // A click in the panel is a click inside the screen, so a carried stack is not dropped.
        assertFalse(screen.isOutside(screen.getGuiLeft() + catalysts.getFirst().x,
                screen.getGuiTop() + catalysts.getFirst().y));

        click(screen, tab);
        assertFalse(catalysts.getFirst().isActive());
    }

    @Test
    void theRetainedModuleShowsTheOfferingsWitherRoseSlot() {
        BlockPos pos = new BlockPos(4, 64, 1560);
        GuiMekanism<?> screen = open(host, NaturesAuraRegistries.OFFERING_PROCESSOR_BLOCK.get(), pos);
        OfferingProcessorBlockEntity tile = (OfferingProcessorBlockEntity) host.level().getBlockEntity(pos);
        InventoryContainerSlot roses = slots(screen, List.of(tile.getWitherRoseSlot())).getFirst();
        // The retained module tab is found among all inset toggles by its tooltip key.
        GuiInsetToggleElement<?> tab = all(screen, GuiInsetToggleElement.class).stream()
                .filter(element -> tooltip(element).equals("gui.mekanism_magic.retained.module")).findFirst().orElseThrow();

        click(screen, tab);
        // The graphics returned by render keep the recorded draw calls, which are checked at the
        // end.
        GuiGraphics drawn = render(screen);
        assertTrue(roses.isActive() && roses.x > screen.getXSize());
        // The slot frame is drawn one pixel up and to the left of its container slot, so its
        // relative position plus 1 equals the slot's.
        GuiSlot overlay = all(screen, GuiSlot.class).stream()
                .filter(slot -> slot.getRelativeX() + 1 == roses.x && slot.getRelativeY() + 1 == roses.y)
                .findFirst().orElseThrow();
        assertTrue(overlay.visible);
        // Both sides are compared as strings, so the key list matches however hoverText holds its
        // lines.
        assertEquals(List.of("gui.mekanism_magic.retained.wither_roses").toString(), overlay.hoverText().toString());
        // A fill starting at or beyond the screen's right edge, in absolute coordinates, shows
        // that the panel background was drawn.
        assertTrue(drawn.drawn().stream().anyMatch(call -> call.kind().equals("fill")
                && call.x() >= screen.getGuiLeft() + screen.getXSize()), "the docked panel is drawn");
    }

    @Test
    void sideTabsAreSetOutByThePaddingAndTheWarningTakesAFreeRow() {
        BlockPos pos = new BlockPos(8, 64, 1560);
        GuiMekanism<?> screen = open(host, NaturesAuraRegistries.AURA_FIELD_INTERFACE_BLOCK.get(), pos);
        int width = screen.getXSize();

        // Every inset tab sits either 29 pixels left of the screen or 3 pixels past its right
        // edge. Anything else fails the test.
        assertTrue(all(screen, GuiInsetElement.class).stream()
                .allMatch(tab -> tab.getRelativeX() == -29 || tab.getRelativeX() == width + 3));
        // The redstone tab's row is checked against MachineSidebarLayout.redstoneY for this
        // screen's height.
        assertEquals(MachineSidebarLayout.redstoneY(screen.getYSize()), one(screen, GuiRedstoneControlTab.class).getRelativeY());
        // The warning takes the first free row of the left rail.
        assertEquals(62, one(screen, GuiWarningTab.class).getRelativeY());
        // On a factory the sorting tab holds row 62, so the warning moves one row down.
        GuiMekanism<?> factory = open(host, NaturesAuraRegistries.BASIC_NATURE_ALTAR_FACTORY_BLOCK.get(), new BlockPos(8, 64, 1564));
        // Rows are 28 pixels apart: the sorting tab holds 62, so the warning moves to 62 + 28 =
        // 90.
        assertEquals(90, one(factory, GuiWarningTab.class).getRelativeY());
    }

    /**
     * For each inventory slot, in order, finds the menu slot wrapping that same instance, and
     * throws if the menu does not hold it.
     */
    private static List<InventoryContainerSlot> slots(GuiMekanism<?> screen, List<IInventorySlot> inventories) {
        List<InventoryContainerSlot> menuSlots = ((MekanismTileContainer<?>) screen.getMenu()).getInventoryContainerSlots();
        return inventories.stream().map(inventory -> menuSlots.stream()
                .filter(slot -> slot.getInventorySlot() == inventory).findFirst().orElseThrow()).toList();
    }
}
