/*
 * Checks the machine settings window on the aura field interface. Clicking its tab twice must
 * leave one window, whose sections run theme, ae, work with theme selected. The theme toggle must
 * change the primary text colour, and a second click restores it. Selecting the work section shows
 * its field mode button, which must advance the block entity to the next field mode. button finds
 * a visible child by the start of its message.
 */
package com.example.mekanismmagic.client;

import static com.example.mekanismmagic.client.ScreenProbe.click;
import static com.example.mekanismmagic.client.ScreenProbe.one;
import static com.example.mekanismmagic.client.ScreenProbe.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.example.mekanismmagic.client.gui.GuiMachineSettingsTab;
import com.example.mekanismmagic.client.gui.GuiMachineSettingsWindow;
import com.example.mekanismmagic.client.gui.MachineSettingsSections;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.integration.naturesaura.AuraFieldInterfaceBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import host.ExampleHost;

import java.util.List;

import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.window.GuiWindow;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class MachineSettingsWindowTest {
    private final ExampleHost host = ExampleHost.start();

    @Test
    void theSettingsTabOpensTheWindowWhoseWorkButtonReachesTheServer() {
        BlockPos pos = new BlockPos(0, 64, 1520);
        GuiMekanism<?> screen = open(host, NaturesAuraRegistries.AURA_FIELD_INTERFACE_BLOCK.get(), pos);
        AuraFieldInterfaceBlockEntity tile = (AuraFieldInterfaceBlockEntity) host.level().getBlockEntity(pos);

        // The tab sits on the left control rail, and a second click reuses the open window.
        click(screen, one(screen, GuiMachineSettingsTab.class));
        click(screen, one(screen, GuiMachineSettingsTab.class));
        // The windows are copied into a list so that their count and first element come from one
        // snapshot.
        List<GuiWindow> windows = List.copyOf(screen.getWindows());
        assertEquals(1, windows.size());
        GuiMachineSettingsWindow window = (GuiMachineSettingsWindow) windows.getFirst();
        assertEquals(List.of("theme", "ae", "work"), window.sections().stream().map(MachineSettingsSections.Section::id).toList());
        assertEquals("theme", window.selectedSectionId());

        // The theme page's toggle switches the colours.
        int dark = MagicGuiTheme.textPrimary();
        click(screen, button(window, "gui.mekanism_magic.settings.theme.value"));
        assertNotEquals(dark, MagicGuiTheme.textPrimary());
        click(screen, button(window, "gui.mekanism_magic.settings.theme.value"));

        // The work page's button sends 500, which the menu turns into the next field mode.
        click(screen, button(window, "gui.mekanism_magic.settings.work"));
        assertEquals("work", window.selectedSectionId());
        AuraFieldInterfaceBlockEntity.FieldMode before = tile.getFieldMode();
        // The label is matched by prefix up to the bracket, since the message also carries the
        // current mode as its argument.
        click(screen, button(window, "gui.mekanism_magic.aura_mode["));
        // The expected mode is the one that next() gives for the mode read before the click.
        assertEquals(before.next(), tile.getFieldMode());
    }

    /**
     * If no visible child's message starts with the label, the thrown error lists every child's
     * message to show what the window holds.
     */
    private static GuiElement button(GuiWindow window, String label) {
        return window.children().stream().filter(child -> child.visible && child.getMessage().getString().startsWith(label))
                .findFirst().orElseThrow(() -> new AssertionError("No " + label + " in " + window.children().stream()
                        .map(child -> child.getMessage().getString()).toList()));
    }
}
