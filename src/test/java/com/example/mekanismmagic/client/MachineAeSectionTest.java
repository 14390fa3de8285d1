/*
 * Covers the AE page of the machine settings window on the aura field interface. The settings tab
 * opens the window, and the AE section is chosen by its button label. The status instrument must
 * report the network as disconnected. Clicking the input master must clear the machine's input
 * switch, and after a window tick the toggles and tooltip must follow. With the master back on,
 * clicking the energy row must clear only that bit of the configured input mask. toggle finds a
 * toggle by direction and kind.
 */
package com.example.mekanismmagic.client;

import static com.example.mekanismmagic.client.ScreenProbe.click;
import static com.example.mekanismmagic.client.ScreenProbe.one;
import static com.example.mekanismmagic.client.ScreenProbe.open;
import static com.example.mekanismmagic.client.ScreenProbe.tooltip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.client.gui.GuiMachineSettingsTab;
import com.example.mekanismmagic.client.gui.GuiMachineSettingsWindow;
import com.example.mekanismmagic.client.gui.MachineAeSettingsSection;
import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import host.ExampleHost;

import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.element.GuiElement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

class MachineAeSectionTest {
    private final ExampleHost host = ExampleHost.start();

    @Test
    void theAePageShowsTheNetworkStateAndItsTogglesSendTheMachinesButtons() {
        BlockPos pos = new BlockPos(4, 64, 1524);
        GuiMekanism<?> screen = open(host, NaturesAuraRegistries.AURA_FIELD_INTERFACE_BLOCK.get(), pos);
        BlockEntity tile = host.level().getBlockEntity(pos);
        click(screen, one(screen, GuiMachineSettingsTab.class));
        // The settings window is assumed to be the first and only window, the one opened by the
        // tab click.
        GuiMachineSettingsWindow window = (GuiMachineSettingsWindow) screen.getWindows().iterator().next();
        // The section button is matched by its exact message key, not by a prefix.
        click(screen, window.children().stream()
                .filter(child -> child.getMessage().getString().equals("gui.mekanism_magic.settings.section.ae")).findFirst().orElseThrow());
        assertEquals("ae", window.selectedSectionId());
        GuiElement status = window.children().stream()
                .filter(child -> tooltip(child).startsWith("gui.mekanism_magic.ae_config.title")).findFirst().orElseThrow();
        // A freshly placed machine reports its network as disconnected in the status tooltip.
        assertTrue(tooltip(status).contains("ae_resource.network[gui.mekanism_magic.ae_resource.disconnected]"), tooltip(status));

        // The input master sends 9351: the machine's supply goes off, the tooltip and the rows follow.
        click(screen, toggle(window, true, 0));
        // The controls are read straight from the block entity, so the click must have reached the
        // machine by the time it returns.
        assertFalse(MachineAeResourceHooks.controls(tile).inputMaster());
        // The window refreshes its rows on tick, so the label and active checks come after this
        // call.
        window.tick();
        assertTrue(toggle(window, true, 0).getMessage().getString().endsWith("ae_config.off]"));
        // With the master off, the energy row is greyed out.
        assertFalse(toggle(window, true, MachineAeResourceHooks.ENERGY).active);
        assertTrue(tooltip(status).contains("ae_resource.supply[gui.mekanism_magic.ae_resource.disabled]"), tooltip(status));
        // Back on, a resource row sends its own id (energy: 9360) and flips only its bit.
        click(screen, toggle(window, true, 0));
        window.tick();
        click(screen, toggle(window, true, MachineAeResourceHooks.ENERGY));
        // ENERGY serves both as the toggle's kind and as its bit in the mask, while kind 0 is the
        // master. The expected mask is the full input mask with only that bit cleared.
        assertEquals(MachineAeResourceHooks.ALL_INPUT_MASK & ~MachineAeResourceHooks.ENERGY,
                MachineAeResourceHooks.controls(tile).configuredInputMask());
    }

    /**
     * Returns the first child that is a Toggle with the given direction and kind, and throws
     * NoSuchElementException if none matches.
     */
    private static MachineAeSettingsSection.Toggle toggle(GuiMachineSettingsWindow window, boolean input, int kind) {
        return window.children().stream().filter(child -> child instanceof MachineAeSettingsSection.Toggle toggle
                        && toggle.input() == input && toggle.kind() == kind)
                .map(MachineAeSettingsSection.Toggle.class::cast).findFirst().orElseThrow();
    }
}
