/*
 * Opens the altar factory's Mekanism screen in the example host and checks what the client hooks
 * change on it. The settings tab is added only once, even when the screen is initialised again.
 * The background frame and the click area grow by a 3-pixel border. The side configuration window
 * starts on items for this mod's machines, while other machines keep the energy page.
 */
package com.example.mekanismmagic.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.blockentity.TestMachines;
import com.example.mekanismmagic.client.gui.GuiMachineSettingsTab;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import host.ExampleHost;

import java.util.List;

import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.element.window.GuiSideConfiguration;
import mekanism.common.inventory.container.SelectedWindowData;
import mekanism.common.inventory.container.tile.MekanismTileContainer;
import mekanism.common.lib.transmitter.TransmissionType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** The client hooks on Mekanism's screens, as the woven stand-ins run them in the example host. */
class ClientMixinsTest {
    private final ExampleHost host = ExampleHost.start();

    /**
     * Places a basic altar factory at the given x on a row at y 64, z 560, then opens its screen;
     * the tests pass different x values so their machines never share a block.
     */
    private GuiMekanism<?> openFactory(int x) {
        BlockPos pos = new BlockPos(x, 64, 560);
        host.place(NaturesAuraRegistries.BASIC_NATURE_ALTAR_FACTORY_BLOCK.get(), pos);
        return (GuiMekanism<?>) host.openScreen(pos);
    }

    @Test
    void aThemedScreenGetsOneSettingsTabAlsoAfterAResizeAndAPaddedFrame() {
        GuiMekanism<?> screen = openFactory(0);
        // Calling init a second time, 40 pixels wider, acts as a resize; the tab count must stay
        // at one rather than grow with each init.
        screen.init(Minecraft.getInstance(), screen.width + 40, screen.height);
        assertEquals(1, screen.elements().stream().filter(GuiMachineSettingsTab.class::isInstance).count());

        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0.0F);
        // The background is picked out of the recorded draws by its texture name, so orElseThrow
        // fails the test if that texture was never drawn.
        GuiGraphics.Drawn background = graphics.drawn().stream()
                .filter(drawn -> drawn.text().equals(GuiMekanism.BASE_BACKGROUND.toString())).findFirst().orElseThrow();
        int left = screen.getGuiLeft();
        int top = screen.getGuiTop();
        // For example, with guiLeft 100 the frame must start at x 97 and end at 100 plus xSize
        // plus 3; the same holds along y.
        assertEquals(List.of(left - 3, top - 3, left + screen.getXSize() + 3, top + screen.getYSize() + 3),
                List.of(background.x(), background.y(), background.right(), background.bottom()));
        // A click on the padding is inside the screen; one beyond it is not.
        assertFalse(screen.isOutside(left - 2, top + 10));
        assertTrue(screen.isOutside(left - 4, top + 10));
    }

    @Test
    void theSideWindowOpensOnTheItemPageForThisModsMachinesOnly() {
        GuiMekanism<?> screen = openFactory(8);
        NatureAltarFactoryBlockEntity factory =
                (NatureAltarFactoryBlockEntity) ((MekanismTileContainer<?>) screen.getMenu()).getTileEntity();
        SelectedWindowData data = new SelectedWindowData(SelectedWindowData.WindowType.SIDE_CONFIG);
        // Both windows get the same window data, so only the machine differs: the factory opens on
        // ITEM and the plain test machine on ENERGY.
        assertEquals(TransmissionType.ITEM, new GuiSideConfiguration<>(screen, 0, 0, factory, data).getCurrentType());
        assertEquals(TransmissionType.ENERGY,
                new GuiSideConfiguration<>(screen, 0, 0, TestMachines.place(), data).getCurrentType());
    }
}
