/*
 * Drives the side configuration flow of the converter's screen from tab to block entity. The aura
 * tab opens its window and switches itself off. The window's aura page is selected by tooltip, and
 * its top side button is clicked. The test then checks that the block entity's aura mode for that
 * side changed and that, after a window tick, the button shows the matching data type. Closing the
 * window turns the tab back on.
 */
package com.example.mekanismmagic.client;

import static com.example.mekanismmagic.client.ScreenProbe.click;
import static com.example.mekanismmagic.client.ScreenProbe.one;
import static com.example.mekanismmagic.client.ScreenProbe.open;
import static com.example.mekanismmagic.client.ScreenProbe.tooltip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.naturesaura.NatureAuraMachineBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;
import com.example.mekanismmagic.integration.naturesaura.client.AuraSideConfigurationTab;
import com.example.mekanismmagic.integration.naturesaura.client.AuraSideConfigurationWindow;

import host.ExampleHost;

import mekanism.api.RelativeSide;
import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.button.SideDataButton;
import mekanism.client.gui.element.tab.window.GuiSideConfigurationTab;
import mekanism.common.tile.component.config.DataType;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class AuraSideConfigurationTest {
    /**
     * JUnit makes a new instance for each test method by default, so each test starts its own host
     * here.
     */
    private final ExampleHost host = ExampleHost.start();

    @Test
    void theAuraPageOfTheSideWindowSetsASidesAuraMode() {
        BlockPos pos = new BlockPos(0, 64, 1540);
        GuiMekanism<?> screen = open(host, NaturesAuraRegistries.FE_AURA_CONVERTER_BLOCK.get(), pos);
        NatureAuraMachineBlockEntity tile = (NatureAuraMachineBlockEntity) host.level().getBlockEntity(pos);

        // Mekanism's own side tab is replaced by the aura one, which is off while its window is open.
        assertTrue(ScreenProbe.all(screen, GuiSideConfigurationTab.class).isEmpty());
        AuraSideConfigurationTab<?> tab = one(screen, AuraSideConfigurationTab.class);
        click(screen, tab);
        assertFalse(tab.active);
        // The window is taken as the first of the screen's windows, so the cast assumes the tab
        // click opened the only window.
        AuraSideConfigurationWindow<?> window = (AuraSideConfigurationWindow<?>) screen.getWindows().iterator().next();

        // The page tab is matched against the raw translation key, so this relies on tooltip
        // returning untranslated keys, as every lookup in these tests does.
        GuiElement auraTab = window.children().stream().filter(child -> child.visible
                && tooltip(child).equals("gui.mekanism_magic.aura")).findFirst().orElseThrow();
        click(screen, auraTab);
        SideDataButton top = window.children().stream().filter(child -> child.visible && child instanceof SideDataButton)
                .map(SideDataButton.class::cast).filter(button -> button.getSide() == RelativeSide.TOP)
                .findFirst().orElseThrow();
        // TOP is relative to the machine's facing, so it is turned into the world direction under
        // which the block entity stores aura modes.
        var direction = RelativeSide.TOP.getDirection(tile.getDirection());
        NatureAuraMachineBlockEntity.AuraSideMode before = tile.getAuraSideMode(direction);

        click(screen, top);
        NatureAuraMachineBlockEntity.AuraSideMode after = tile.getAuraSideMode(direction);
        // Only a change is asserted, so the test does not depend on which mode a click moves to.
        assertTrue(after != before, "the click set the top side's aura mode");
        // The button's data type is read only after the window has ticked, so a value the window
        // refreshes on tick is already current.
        window.tick();
        // NONE maps to DataType.NONE, and any other mode maps to the DataType constant with the
        // same name. valueOf throws if no such constant exists.
        assertEquals(after == NatureAuraMachineBlockEntity.AuraSideMode.NONE ? DataType.NONE
                : DataType.valueOf(after.name()), top.getDataType());

        window.close();
        assertTrue(tab.active);
    }
}
