/*
 * Builds the client screen for the FE-to-aura converter on top of NativeMagicMachineScreen, using
 * the compact screen height and the matching inventory label position. The base screen's up arrow
 * and progress display are switched off. addMachineGuiElements fills the body with side
 * configuration, an energy caption with a divider, an aura gauge near the right edge, and three
 * instrument lines. Each instrument line takes suppliers rather than fixed values, so its label,
 * readout and tooltip are read again from the block entity each time the widget asks for them.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.client.gui.GuiMachineInstrument;
import com.example.mekanismmagic.client.gui.GuiMachineReadout;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.screen.NativeMagicMachineScreen;
import com.example.mekanismmagic.integration.naturesaura.FeAuraConverterBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.FeAuraConverterContainer;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraScreenLayout;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class FeAuraConverterScreen extends NativeMagicMachineScreen<FeAuraConverterBlockEntity, FeAuraConverterContainer> {

    public FeAuraConverterScreen(FeAuraConverterContainer container, Inventory inv, Component title) {
        super(container, inv, title, NatureAuraScreenLayout.COMPACT_HEIGHT);
        // Assigned after super so the compact label position replaces any value set while the base
        // screens were constructed.
        inventoryLabelY = NatureAuraScreenLayout.COMPACT_LABEL_Y;
    }

    @Override
    protected boolean showUpArrow() {
        return false;
    }

    @Override
    protected boolean showProgress() {
        return false;
    }

    @Override
    protected void addMachineGuiElements() {
        // The screen's add and remove methods are passed in so the side configuration can put its
        // own widgets into this screen and take them out again.
        AuraIntegratedSideConfig.install(this, getTileEntity(), children(), this::addRenderableWidget,
                this::removeWidget);
        addRenderableWidget(NatureMachineGroups.caption(this, "gui.mekanism_magic.group.energy",
                8, 22, 42));
        addRenderableWidget(NatureMachineGroups.rule(this, 51, 23, 1, 46));
        // The x of imageWidth - 20 keeps the gauge 20 pixels in from the right edge at any screen
        // width; the bar is 52 pixels tall.
        addRenderableWidget(new GuiAuraBar(this, getTileEntity(), imageWidth - 20, 16, 52));
        // The readout shows the compacted FE-per-aura figure, and the tooltip carries the full
        // value through the translation.
        addRenderableWidget(GuiMachineInstrument.line(this, NatureMachineLayout.COMPACT_UPPER,
                () -> Component.translatable("gui.mekanism_magic.panel.efficiency"),
                () -> Component.literal(GuiMachineReadout.compact(getTileEntity().getFePerAura())),
                MagicGuiTheme::accentSource,
                () -> List.of(Component.translatable("gui.mekanism_magic.aura_fe_ratio",
                        getTileEntity().getFePerAura()))));
        addRenderableWidget(GuiMachineInstrument.line(this, NatureMachineLayout.COMPACT_LOWER,
                () -> Component.translatable("gui.mekanism_magic.panel.generated"),
                () -> Component.literal(GuiMachineReadout.compact(getTileEntity().getLastGeneratedAura())),
                MagicGuiTheme::accentSource,
                () -> List.of(Component.translatable("gui.mekanism_magic.aura_generated",
                        getTileEntity().getLastGeneratedAura()))));
        // Shows the label for the selected aura type mode; the tooltip only repeats the title.
        addRenderableWidget(GuiMachineInstrument.line(this, NatureMachineLayout.COMPACT_FOOTER,
                () -> Component.translatable("gui.mekanism_magic.aura_mode.title"),
                () -> NatureMachineSettingsSection.auraTypeLabel(getTileEntity().getSelectedAuraTypeMode()),
                MagicGuiTheme::accentSource,
                () -> List.of(Component.translatable("gui.mekanism_magic.aura_mode.title"))));
    }
}
