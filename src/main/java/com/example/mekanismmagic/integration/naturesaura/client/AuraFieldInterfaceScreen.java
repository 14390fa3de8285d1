/*
 * Client screen for the aura field interface in the compact layout, with no up arrow and no
 * progress bar. Beside the side configuration controls and aura bar it shares with the other aura
 * machines, it draws an energy caption and a vertical rule. Three instrument lines follow: the
 * field mode, the last area aura reading, and the stored aura against capacity. Each line's text
 * and tooltip are suppliers that query the block entity again every time they are read.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.client.gui.GuiMachineInstrument;
import com.example.mekanismmagic.client.gui.GuiMachineReadout;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.screen.NativeMagicMachineScreen;
import com.example.mekanismmagic.integration.naturesaura.AuraFieldInterfaceBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.AuraFieldInterfaceContainer;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraScreenLayout;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class AuraFieldInterfaceScreen
        extends NativeMagicMachineScreen<AuraFieldInterfaceBlockEntity, AuraFieldInterfaceContainer> {

    public AuraFieldInterfaceScreen(
            AuraFieldInterfaceContainer container,
            Inventory inventory,
            Component title) {
        super(container, inventory, title, NatureAuraScreenLayout.COMPACT_HEIGHT);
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
        AuraIntegratedSideConfig.install(this, getTileEntity(), children(),
                this::addRenderableWidget, this::removeWidget);
        addRenderableWidget(new GuiAuraBar(this, getTileEntity(), imageWidth - 20, 16, 52));

        addRenderableWidget(NatureMachineGroups.caption(this, "gui.mekanism_magic.group.energy",
                8, 22, 42));
        addRenderableWidget(NatureMachineGroups.rule(this, 51, 23, 1, 46));

        // The readout shows only the translated mode name; its tooltip, from modeLabel, wraps that
        // name in the aura mode sentence.
        addRenderableWidget(GuiMachineInstrument.line(this, NatureMachineLayout.COMPACT_UPPER,
                () -> Component.translatable("gui.mekanism_magic.panel.mode"),
                () -> Component.translatable(getTileEntity().getFieldMode().translationKey()),
                MagicGuiTheme::accentSource, () -> List.of(modeLabel())));
        // Shows the area aura as last recorded by the block entity, in compact form in the readout
        // and as the exact number in the tooltip.
        addRenderableWidget(GuiMachineInstrument.line(this, NatureMachineLayout.COMPACT_LOWER,
                () -> Component.translatable("gui.mekanism_magic.panel.area"),
                () -> Component.literal(
                        GuiMachineReadout.compact(getTileEntity().getLastAreaAura())),
                MagicGuiTheme::accentSource,
                () -> List.of(Component.translatable("gui.mekanism_magic.aura_area_amount",
                        getTileEntity().getLastAreaAura()))));
        addRenderableWidget(GuiMachineInstrument.line(this, NatureMachineLayout.COMPACT_FOOTER,
                () -> Component.translatable("gui.mekanism_magic.panel.aura"),
                () -> Component.literal(
                        GuiMachineReadout.compact(getTileEntity().getStoredAura())),
                MagicGuiTheme::accentSource,
                () -> List.of(Component.translatable("gui.mekanism_magic.aura_amount",
                        getTileEntity().getStoredAura(), getTileEntity().getAuraCapacity()))));
    }

    /**
     * Uses the same translation key as the mode readout, passed as an argument to the aura mode
     * text.
     */
    private Component modeLabel() {
        return Component.translatable("gui.mekanism_magic.aura_mode",
                Component.translatable(getTileEntity().getFieldMode().translationKey()));
    }

}
