/*
 * Completes the enchanting apparatus processor's screen on top of NativeMagicMachineScreen, which
 * supplies the shared machine layout. This class supplies the panel height from the machine id,
 * hides the up arrow, places the work progress bar and adds a one-line Source readout.
 */
package com.example.mekanismmagic.integration.arsnouveau.client;

import com.example.mekanismmagic.client.gui.GuiMachineInstrument;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.screen.NativeMagicMachineScreen;
import com.example.mekanismmagic.container.EnchantingApparatusProcessorContainer;
import com.example.mekanismmagic.container.MachinePanelLayout;
import com.example.mekanismmagic.integration.arsnouveau.EnchantingApparatusProcessorBlockEntity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Screen of the enchanting apparatus processor: the 3x3 window, its work bar, the output and the Source readout. */
public final class EnchantingApparatusProcessorScreen
        extends NativeMagicMachineScreen<EnchantingApparatusProcessorBlockEntity, EnchantingApparatusProcessorContainer> {
    public EnchantingApparatusProcessorScreen(EnchantingApparatusProcessorContainer container, Inventory inventory, Component title) {
        super(container, inventory, title, MachinePanelLayout.height("enchanting_apparatus_processor"));
    }

    @Override
    protected boolean showUpArrow() {
        return false;
    }

    @Override
    protected int workProgressX() {
        // Panel-relative position of the work progress bar, read by the base screen.
        return 88;
    }

    @Override
    protected int workProgressY() {
        return 47;
    }

    @Override
    protected void addMachineGuiElements() {
        // Label, value and tooltip are suppliers, so every draw reads the tile's current Source.
        // The tooltip shows the stored amount against the maximum.
        addRenderableWidget(GuiMachineInstrument.line(this, new MachinePanelLayout.Box(8, 84, 160, 12),
                () -> Component.translatable("gui.mekanism_magic.panel.source"),
                () -> Component.literal(Integer.toString(getTileEntity().getSource())), MagicGuiTheme::accentSource,
                () -> List.of(Component.translatable("jade.mekanism_magic.source", getTileEntity().getSource(),
                        getTileEntity().getMaxSource()))));
    }
}
